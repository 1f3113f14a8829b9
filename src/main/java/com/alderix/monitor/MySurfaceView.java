/*
 * Shows a camera feed by polling a snapshot URL. surfaceCreated starts a thread that runs while
 * the static runFlag stays true; on each pass it fetches one image over HTTP, keeps it in bmp and
 * draws it stretched to the view. Saving a screenshot is a handshake with another thread:
 * generateFileName sets the target file and the caller clears flag. On the loop's next pass, bmp
 * is written as JPEG and flag is set back to true.
 */
package com.alderix.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 监控画面: 显示期间(runFlag)反复从摄像头地址取快照并画出; flag为false时把当前画面存为图片
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public static volatile boolean runFlag = false;
	public static volatile boolean flag = true;
	private String urlStr;
	private Bitmap bmp;
	private String fileName;

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void GetCameraIP(String ip) {
		urlStr = ip;
	}

	/** 截图文件名, 画面线程下一次把当前画面存到这个文件 */
	public synchronized String generateFileName() {
		fileName = getContext().getExternalFilesDir(null) + "/xlight_" + System.currentTimeMillis() + ".jpg";
		return fileName;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new loop thread starts on each surface creation; if runFlag is already false, the
		// thread exits at once.
		new Thread(this).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void run() {
		while (runFlag) {
			try {
				// urlStr comes from GetCameraIP; until it is set, the URL constructor throws and
				// the pass falls into the one-second wait.
				HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				InputStream in = conn.getInputStream();
				Bitmap frame = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
				if (frame != null) {
					bmp = frame;
					Canvas canvas = getHolder().lockCanvas();
					if (canvas != null) {
						canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
						getHolder().unlockCanvasAndPost(canvas);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			if (!flag) {
				saveFrame();
			}
		}
	}

	private synchronized void saveFrame() {
		// Returning here leaves flag false, so the save is retried on each pass until both a file
		// name and a frame exist.
		if (fileName == null || bmp == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(new File(fileName));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		fileName = null;
		flag = true;
	}
}
