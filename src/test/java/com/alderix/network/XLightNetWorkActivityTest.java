package com.alderix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.alderix.xlight.R;
import com.alderix.xlight.XLightHost;
import com.alderix.xlight.XLightMainActivity;

import java.io.OutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class XLightNetWorkActivityTest extends XLightHost {
	private String status() {
		return XLightMainActivity.martv.getText().toString();
	}

	private XLightNetWorkActivity net() {
		return page("network");
	}

	@Test
	public void connectsOverWifiAndShowsWhatTheLampSends() throws Exception {
		launch();
		connectWifi();
		assertEquals("启动wifi通信线程!", status());
		assertEquals(1, XLightMainActivity.mPager.getCurrentItem());
		assertEquals("主机名:127.0.0.1", net().tv_wifi_host.getText().toString());
		assertEquals("端口号:" + lamp.getLocalPort(), net().tv_wifi_port.getText().toString());
		OutputStream out = peer.getOutputStream();
		out.write("灯已开\n".getBytes("GBK"));
		out.flush();
		waitFor(() -> status().equals("灯已开"));
		assertEquals("灯已开", status());
	}

	@Test
	public void portWhereNothingListensFails() throws Exception {
		launch();
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		type(0, R.id.lv_network, 2, "127.0.0.1");
		type(0, R.id.lv_network, 3, "" + closed.getLocalPort());
		tap(0, R.id.lv_network, 4);
		waitFor(() -> status().equals("服务器连接失败,请重试!"));
		assertEquals("服务器连接失败,请重试!", status());
	}

	@Test
	public void cancelEmptyHostAndWifiSwitch() throws Exception {
		launch();
		tap(0, R.id.lv_network, 3);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.quexiao).performClick();
		assertFalse(d.isShowing());
		assertEquals("端口号:2001", net().tv_wifi_port.getText().toString());

		type(0, R.id.lv_network, 2, "");
		tap(0, R.id.lv_network, 4);
		assertEquals("请输入主机名或端口号!", ShadowToast.getTextOfLatestToast());

		tap(0, R.id.lv_network, 1);
		assertEquals("wifi已关", net().tv_wifi_status.getText().toString());
		assertEquals(R.drawable.wifi_off, shadowOf(net().iv_wifi.getDrawable()).getCreatedFromResId());
		tap(0, R.id.lv_network, 4);
		assertEquals("请打开wifi!", ShadowToast.getTextOfLatestToast());
	}
}
