/*
 * Runs the Wi-Fi client side in the background and is driven only by broadcasts. A connect
 * broadcast starts a connection thread, whose result comes back through the shared handler. On
 * success the handler starts a communication thread on the socket, and that thread then posts
 * received lines and send echoes to the same handler. Outcomes are shown in the main activity's
 * text view and are re-broadcast as success or error actions.
 */
package com.alderix.wifiutil;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.alderix.xlight.XLightMainActivity;

import java.net.Socket;

public class WifiClientService extends Service {

	private Socket tempSocket = null;
	private WifiClientConnThread connetThread;
	private WifiCommunThread communThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so they talk to the service only through
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter intentfiter = new IntentFilter();
		intentfiter.addAction(WifiTools.ACTION_CONNECTED_WIFI);
		intentfiter.addAction(WifiTools.ACTION_STOP_WIFI_SERVICE);
		intentfiter.addAction(WifiTools.ACTION_WIFI_DATA_TO_SERVICE);
		// The receiver stays registered for the service's whole lifetime and is removed in
		// onDestroy.
		registerReceiver(controlReceiver, intentfiter);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Host and port are read for every action but used only by the connect branch.
			String host = intent.getStringExtra("host");
			String port = intent.getStringExtra("port");
			if (WifiTools.ACTION_CONNECTED_WIFI.equals(action)){
				new WifiClientConnThread(host, port, handler).start();
				
				
			}else if (WifiTools.ACTION_STOP_WIFI_SERVICE.equals(action)){
					// Clearing isRun makes the communication thread leave its loop and close the
					// socket once its current read returns.
					if (communThread != null)
						communThread.isRun = false;
					stopSelf();
			}else if (WifiTools.ACTION_WIFI_DATA_TO_SERVICE.equals(action)){
				// The payload is stored under an extra whose key is the action name itself.
				String message = intent.getExtras().getString(WifiTools.ACTION_WIFI_DATA_TO_SERVICE);
				communThread.sendData(message);
			}

		}
	};

	/**
	 * Messages posted by the worker threads are handled on this handler's looper thread, which is
	 * where the toasts and text updates are made.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiTools.MESSAGE_CONNECT_SUCCESS:// 连接成功，启动通信线程
				
				Toast.makeText(WifiClientService.this, "wifi连接成功!", Toast.LENGTH_SHORT).show();
				XLightMainActivity.martv.setText("wifi连接成功!");

				// The socket is handed over from the connection thread, and the communication
				// thread then owns its streams.
				tempSocket = (Socket) msg.obj;

				communThread = new WifiCommunThread(handler, tempSocket);
				communThread.start();
				Intent succIntent = new Intent(WifiTools.ACTION_WIFI_CONNECT_SUCCESS);
				sendBroadcast(succIntent);
				XLightMainActivity.martv.setText("启动wifi通信线程!");
				break;

			case WifiTools.MESSAGE_CONNECT_ERROR:// 服务器连接失败
				Toast.makeText(WifiClientService.this, "服务器连接失败,请重试!", Toast.LENGTH_SHORT).show();
				XLightMainActivity.martv.setText("服务器连接失败,请重试!");
				Intent failIntent = new Intent(WifiTools.ACTION_WIFI_CONNECT_ERROR);
				sendBroadcast(failIntent);
				break;
			case WifiTools.MESSAGE_READ_OBJECT:// 读取到服务器发的数据
				
				if (msg.obj != null){
					String msgFromS = msg.obj.toString();
					if (!"".equals(msgFromS)){
						XLightMainActivity.martv.setText(msgFromS);
					}
				}
				
				break;
			case 5:// 发送的数据
				
				// Code 5 is what sendData posts after writing, with the sent text as its object.
				if (!"".equals(msg.obj.toString())){
					XLightMainActivity.martv.setText("");
				}
					
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		if (communThread != null)
			communThread.isRun = false;
		unregisterReceiver(controlReceiver);
		super.onDestroy();
	}

}
