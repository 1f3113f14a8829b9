/*
 * Tests the Wi-Fi side of the network page against a loopback server the test owns. It covers a
 * connection and the text the lamp sends, a port where nothing listens, and the cancel, empty-host
 * and switched-off refusals. It also covers the reader thread ending when the lamp closes or
 * resets, and the stop broadcast.
 */
package com.alderix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;

import com.alderix.wifiutil.WifiTools;

import com.alderix.xlight.R;
import com.alderix.xlight.XLightHost;
import com.alderix.xlight.XLightMainActivity;

import java.io.OutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
		// A successful connection moves the pager to page 1.
		assertEquals(1, XLightMainActivity.mPager.getCurrentItem());
		assertEquals("主机名:127.0.0.1", net().tv_wifi_host.getText().toString());
		assertEquals("端口号:" + lamp.getLocalPort(), net().tv_wifi_port.getText().toString());
		OutputStream out = peer.getOutputStream();
		// Sent as one GBK line ending in a newline; the status line shows it without the newline.
		out.write("灯已开\n".getBytes("GBK"));
		out.flush();
		waitFor(() -> status().equals("灯已开"));
		assertEquals("灯已开", status());
	}

	@Test
	public void portWhereNothingListensFails() throws Exception {
		launch();
		// Binding port 0 and closing it again leaves a port number where nothing listens.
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
		// Cancelling keeps the default port, 2001.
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

	@Test
	public void lampClosingOrResettingTheConnectionEndsTheReader() throws Exception {
		launch();
		for (boolean reset : new boolean[] { false, true }) {
			connectWifi();
			Thread reader = ReflectionHelpers.getField(services.get(1), "communThread");
			// The first pass closes the connection normally. The second sets a zero linger time,
			// so close() resets the connection. Both must end the reader within three seconds.
			peer.setSoLinger(reset, 0);
			peer.close();
			reader.join(3000);
			assertFalse(reader.isAlive());
			idle();
			assertEquals("服务器连接失败,请重试!", status());
			// connectWifi opens a new server on each pass, so this one is closed first.
			lamp.close();
		}
	}

	@Test
	public void stopBroadcastWithoutExtrasStopsTheWifiService() throws Exception {
		launch();
		// Removed from the list so stopServices does not destroy it a second time after the
		// explicit onDestroy below.
		Service wifi = services.remove(1);
		app.sendBroadcast(new Intent(WifiTools.ACTION_STOP_WIFI_SERVICE));
		idle();
		assertTrue(shadowOf(wifi).isStoppedBySelf());
		wifi.onDestroy();
		// After onDestroy, no receiver is left for the data action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiTools.ACTION_WIFI_DATA_TO_SERVICE)).isEmpty());
	}
}
