/*
 * Builds the main screen as an ActivityGroup. Each page is a child activity started through the
 * local activity manager, and that activity's decor view becomes one page of the ViewPager. The
 * static status view and pager can be reached from the pages and tests without a reference to this
 * activity.
 */
package com.alderix.xlight;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderix.clock.XLightClockActivity;
import com.alderix.light.XLightLightActivity;
import com.alderix.monitor.XLightMonitorActivity;
import com.alderix.network.XLightNetWorkActivity;

import java.util.ArrayList;

/**
 * 主界面: 网络、灯光、时钟、监控四个界面作为ViewPager的四页, 顶部是状态栏martv。
 */
public class XLightMainActivity extends ActivityGroup {
	public static TextView martv;
	public static ViewPager mPager;
	ArrayList<View> listViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlight_main);
		martv = (TextView) findViewById(R.id.martv_status);
		mPager = (ViewPager) findViewById(R.id.vPager);
		// 页码即加入顺序: 0 网络, 1 灯光, 2 时钟, 3 监控
		listViews = new ArrayList<View>();
		listViews.add(getView("network", XLightNetWorkActivity.class));
		listViews.add(getView("light", XLightLightActivity.class));
		listViews.add(getView("clock", XLightClockActivity.class));
		listViews.add(getView("monitor", XLightMonitorActivity.class));
		// The views are built once and kept in listViews, and the adapter only attaches and
		// detaches them. Each view is its own key, which is why isViewFromObject uses an identity
		// check.
		mPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listViews.get(position));
				return listViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(listViews.get(position));
			}
		});
	}

	public View getView(String id, Class<?> cls) {
		// The id is the key under which the child activity is kept, so the activity can be looked
		// up again by that name.
		return getLocalActivityManager().startActivity(id, new Intent(this, cls)).getDecorView();
	}
}
