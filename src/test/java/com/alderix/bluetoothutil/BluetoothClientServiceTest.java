/*
 * Drives the Bluetooth client service through the network and light pages under Robolectric, using
 * a shadowed adapter with one bonded device named Lamp. The tests check the full connect, send and
 * receive path over the shadow socket, the refusals and the failure message. They also check how
 * discovery results and the stop request reach the service.
 */
package com.alderix.bluetoothutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.alderix.network.XLightNetWorkActivity;
import com.alderix.xlight.R;
import com.alderix.xlight.XLightHost;
import com.alderix.xlight.XLightMainActivity;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BluetoothClientServiceTest extends XLightHost {
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothDevice lampDevice;
	private BluetoothSocket socket;

	@Before
	public void pairLamp() throws Exception {
		adapter.enable();
		lampDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(lampDevice).setName("Lamp");
		shadowOf(adapter).setBondedDevices(Collections.singleton(lampDevice));
		// Robolectric hands out one RFCOMM socket, the one that the service will connect.
		socket = lampDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// The selected device name is static and outlives a test. The empty string leaves no
		// device picked, which the refusal test relies on.
		XLightNetWorkActivity.temp_device_str = "";
		launch();
	}

	private String status() {
		return XLightMainActivity.martv.getText().toString();
	}

	@Test
	public void connectsToPickedDeviceSendsAndReceives() throws Exception {
		tap(0, R.id.lv_network, 7);
		pick(0);
		assertEquals("连接设备为:Lamp", ((XLightNetWorkActivity) page("network")).tv_bluetooth_device.getText().toString());
		tap(0, R.id.lv_network, 8);
		waitFor(() -> status().equals("蓝牙连接成功"));
		assertEquals("蓝牙连接成功", status());

		tap(1, R.id.lv_light, 1);
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] buf = new byte[16];
		// Tapping the light switch writes L1 to the socket the service connected; the test reads
		// it here from the shadow's output side.
		assertEquals("L1", new String(buf, 0, sink.read(buf)));

		// The bytes are GBK because the service decodes each received chunk as GBK before
		// broadcasting it.
		shadowOf(socket).getInputStreamFeeder().write("灯已开".getBytes("GBK"));
		waitFor(() -> status().contains("灯已开"));
		assertTrue(status().startsWith("from remote ") && status().endsWith(":\r\n灯已开\r\n"));
	}

	@Test
	public void refusedWithoutDeviceOrBluetoothAndFailureShown() throws Exception {
		tap(0, R.id.lv_network, 8);
		assertEquals("请选择一个要连接的设备", ShadowToast.getTextOfLatestToast());

		XLightNetWorkActivity.temp_device_str = "Lamp";
		// With the only socket closed, connect() fails and the service broadcasts the connection
		// error.
		socket.close();
		tap(0, R.id.lv_network, 8);
		waitFor(() -> status().equals("蓝牙连接失败,请重试！！"));
		assertEquals("蓝牙连接失败,请重试！！", status());

		tap(0, R.id.lv_network, 6);
		assertEquals("bluetooth已关", ((XLightNetWorkActivity) page("network")).tv_bluetooth_status.getText().toString());
		tap(0, R.id.lv_network, 8);
		assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discoveryReportsAndStopServiceStops() throws Exception {
		// Sent before any ACTION_FOUND, so isFound is still false and the service reports that no
		// device was found.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals("未发现设备\r\n", status());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, lampDevice));
		idle();
		assertEquals("Lamp\r\n", status());

		((XLightNetWorkActivity) page("network")).stopBluetoothService();
		idle();
		assertTrue(shadowOf(services.get(0)).isStoppedBySelf());
		controller.pause().stop().destroy();
	}
}
