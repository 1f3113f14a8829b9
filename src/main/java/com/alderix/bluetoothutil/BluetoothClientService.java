/*
 * Acts as a Bluetooth RFCOMM client for the lamp and is driven entirely by broadcasts. onCreate
 * registers one receiver and starts discovery. Found devices are relayed to the screens, and a
 * selected device is connected on a CommunThread. Outgoing text arrives as ACTION_DATA_TO_SERVICE
 * and is written to the shared socket, while incoming bytes go back out as ACTION_DATA_TO_GAME.
 * The socket and isStopped are shared between the main thread and the connection thread. The order
 * of steps in onDestroy is what keeps a deliberate shutdown from being reported as a connection
 * error.
 */
package com.alderix.bluetoothutil;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 作为客户端通过蓝牙串口(RFCOMM)连接台灯
 */
public class BluetoothClientService extends Service {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Set only after connect() succeeds, so writes before that find null. It is volatile because
	 * CommunThread writes it and the main thread reads it.
	 */
	private volatile BluetoothSocket socket = null;
	private boolean isFound = false;
	private volatile boolean isStopped = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter intentfiter = new IntentFilter();
		intentfiter.addAction("ACTION_SELECTED_DEVICE");
		intentfiter.addAction("ACTION_DATA_TO_SERVICE");
		intentfiter.addAction("ACTION_STOP_SERVICE");
		intentfiter.addAction(BluetoothDevice.ACTION_FOUND);
		intentfiter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(controlReceiver, intentfiter);
		mBlueAdapter.startDiscovery();
		super.onCreate();
	}

	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Any result at all suppresses the not-found report at the end of discovery.
				isFound = true;
				Intent foundIntent = new Intent("ACTION_FOUND_DEVICE");
				foundIntent.putExtra("DEVICE", (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
				sendBroadcast(foundIntent);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if (!isFound)
					sendBroadcast(new Intent("ACTION_NOT_FOUND_DEVICE"));
			} else if ("ACTION_SELECTED_DEVICE".equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra("DEVICE");
				if (device == null)
					sendBroadcast(new Intent("ACTION_CONNECT_ERROR"));
				else
					new CommunThread(device).start();
			} else if ("ACTION_DATA_TO_SERVICE".equals(action)) {
				String message = intent.getExtras().getString("ACTION_DATA_TO_SERVICE");
				try {
					// If no connection exists yet, socket is null and the resulting exception is
					// caught here, so the message is dropped.
					socket.getOutputStream().write(message.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("ACTION_STOP_SERVICE".equals(action)) {
				stopSelf();
			}
		}
	};

	/** 连接设备, 连接成功后把设备发来的数据转发给界面 */
	private class CommunThread extends Thread {
		private BluetoothDevice device;

		CommunThread(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {
			try {
				mBlueAdapter.cancelDiscovery();
				BluetoothSocket mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
				socket = mSocket;
				sendBroadcast(new Intent("ACTION_CONNECT_SUCCESS"));
				InputStream in = mSocket.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					Intent dataIntent = new Intent("ACTION_DATA_TO_GAME");
					// Each read chunk is decoded as GBK on its own: a 6-byte read holding three
					// Chinese characters becomes one 3-character message.
					dataIntent.putExtra("DATA", new TransmitBean(new String(buffer, 0, len, "GBK")));
					sendBroadcast(dataIntent);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 连接失败或设备断开; 服务停止时自己关闭的连接不再通知
			if (!isStopped) {
				sendBroadcast(new Intent("ACTION_CONNECT_ERROR"));
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(controlReceiver);
		// This must be set before close(). Closing makes the blocked read throw, and the thread
		// must already see isStopped so that it skips the error broadcast.
		isStopped = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

}
