/*
 * A full-screen viewer that passes a camera address to the surface view from its layout and lets a
 * button ask for a capture. The address is the static CameraIp, which the other screen's address
 * dialog writes, and the default applies only while it is still null. Pausing and resuming flip
 * the static MySurfaceView.runFlag, so that flag follows whether this activity is in the
 * foreground.
 */
package com.alderix.monitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alderix.xlight.R;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;

public class MonitorShowActivity extends Activity {

	MySurfaceView sv;
	 static public String CameraIp;
	 Button shotscreen;
	 Bitmap bmp;
	 URL videoUrl;
	 static PrintWriter mPrintWriterClient = null;
	 static BufferedReader mBufferedReaderClient = null;
	 private boolean isConnecting = false;
	 private Thread mThreadClient = null;
	 private Socket mSocketClient = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, flag);
		setContentView(R.layout.activity_monitorshow);
		sv = (MySurfaceView) findViewById(R.id.mySurfaceView1);
		shotscreen = (Button) findViewById(R.id.shortscreen);
		

		// The address typed in the monitor screen's row 2; this one is only the default.
		if (CameraIp == null)
			CameraIp = "http://192.168.1.1:8080/?action=snapshot";
		sv.GetCameraIP(CameraIp);
		shotscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the static MySurfaceView.flag, then the toast appends whatever
				// sv.generateFileName() returns to its fixed message.
				MySurfaceView.flag=false;
				Toast.makeText(MonitorShowActivity.this,
						"图片保存在" + sv.generateFileName(),Toast.LENGTH_SHORT).show();
			}
		});

	}


	@Override
	protected void onPause() {
		super.onPause();
		MySurfaceView.runFlag = false;
	}
    @Override
    protected void onResume() {
        super.onResume();
        MySurfaceView.runFlag = true;
	}
}
