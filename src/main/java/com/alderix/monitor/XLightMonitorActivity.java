/*
 * A settings list for the monitor, whose four pre-inflated rows are served by an adapter by
 * position. A click on row 1 toggles its status text and icon. Row 2 opens a text dialog, and the
 * confirmed value is shown in that row and stored in MonitorShowActivity.CameraIp. Row 3 starts
 * MonitorShowActivity, which reads that value in its onCreate. The dialog's title and target
 * TextView are kept in fields so that its listeners can reach them.
 */
package com.alderix.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderix.xlight.R;

import java.util.ArrayList;

public class XLightMonitorActivity extends Activity {

	ListView lv_monitor;
	TextView tv_monitor_address;
	TextView tv;
	ArrayList<View> listViews;
	Dialog et_dialog;
	Dialog lv_dialog;
	String et_title = "";
	String lv_title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlight_monitor);
		InitListView();
	}

	public void InitListView() {
		lv_monitor = (ListView) findViewById(R.id.lv_monitor);
		listViews = new ArrayList<View>();
		listViews.add(LayoutInflater.from(this).inflate(R.layout.monitor_title,
				null));
		listViews.add(LayoutInflater.from(this).inflate(R.layout.monitor_lock,
				null));
		listViews.add(LayoutInflater.from(this).inflate(
				R.layout.monitor_address, null));
		listViews.add(LayoutInflater.from(this).inflate(
				R.layout.monitor_control, null));

		// The adapter is set only after listViews holds all four rows, since getCount reads
		// listViews and would fail while it is null.
		lv_monitor.setAdapter(ba);

		lv_monitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 has no click action.
				switch (position) {
				// 第二项，切换监控开关状态
				case 1:

					ImageView iv_monitor = (ImageView) view
							.findViewById(R.id.iv_monitor);
					TextView tv_monitor_status = (TextView) view
							.findViewById(R.id.tv_monitor_status);
					// Any text other than the off label counts as on, so a row that shows some
					// other text turns off on the first click.
					if (tv_monitor_status.getText().toString()
							.equals("监控已关")) {
						tv_monitor_status.setText("监控已开");
						iv_monitor.setImageResource(R.drawable.monitor_on);
					} else {
						tv_monitor_status.setText("监控已关");
						iv_monitor.setImageResource(R.drawable.monitor_off);
					}
					break;
				// 第三项，设置监控视频地址
				case 2:
					tv_monitor_address = (TextView) view
							.findViewById(R.id.tv_monitor_address);
					getValueFromEditTextDialog("请输入视频地址",
							tv_monitor_address);
					break;
				// 启动第四个项
				case 3:
					Intent intent = new Intent();
					intent.setClass(XLightMonitorActivity.this,
							MonitorShowActivity.class);
					startActivity(intent);
				}
			}

		});
	}

	public void getValueFromEditTextDialog(String et_title, TextView tv2) {
		tv = tv2;
		this.et_title = et_title;

		et_dialog = new Dialog(XLightMonitorActivity.this);
		// Touching outside dismisses the dialog like the cancel button does, leaving the row text
		// and CameraIp unchanged.
		et_dialog.setCanceledOnTouchOutside(true);
		et_dialog.setContentView(R.layout.editview_dialog);

		final EditText et = (EditText) et_dialog.findViewById(R.id.et_dialog);
		Button queren = (Button) et_dialog.findViewById(R.id.queren);
		queren.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv.setText(XLightMonitorActivity.this.et_title + ":"
						+ et.getText().toString());
				// The raw input without the title prefix becomes the camera address. An empty
				// entry stores an empty string, which is not null, so MonitorShowActivity keeps it
				// instead of its default.
				MonitorShowActivity.CameraIp = et.getText().toString();
				et_dialog.dismiss();
			}
		});

		Button quxiao = (Button) et_dialog.findViewById(R.id.quexiao);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_dialog.dismiss();
			}
		});

		et_dialog.setTitle(this.et_title);
		et_dialog.show();

	}

	public BaseAdapter ba = new BaseAdapter() {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed placeholders, because the click listener works
			// from the position and the clicked view.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, and positions 0 to 3 return the same pre-inflated row each
			// time. The blank View fallback is not reached while getCount returns 4.
			View view = new View(XLightMonitorActivity.this);

			switch (position) {
			case 0:
				view = listViews.get(position);
				break;
			case 1:
				view = listViews.get(position);
				break;
			case 2:
				view = listViews.get(position);
				break;
			case 3:
				view = listViews.get(position);
				break;
			}
			return view;
		}
	};
}
