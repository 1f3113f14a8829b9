/*
 * Wraps a connected socket. The constructor opens a GBK line reader and an auto-flushing writer
 * over its streams. run reads lines and posts each one to the handler as a read message until
 * isRun is cleared or the stream fails, then closes the streams and the socket. sendData writes
 * text and posts an echo with code 5.
 */
package com.alderix.wifiutil;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class WifiCommunThread extends Thread{
	private Socket socket = null;
	private InputStream mWifiInputStream = null;
	private OutputStream mWifiOutputStream = null;
	private BufferedReader mWifiBufferedReader = null;
	private PrintWriter mPrintWriterClient = null;
	private Handler serviceHandler;
	/**
	 * Declared volatile so that a flag cleared by the service thread is seen by the loop. The loop
	 * checks it only between reads, so a blocked readLine keeps it waiting.
	 */
	public volatile boolean isRun = true;

	public WifiCommunThread(Handler handler,Socket value) {
		
		serviceHandler = handler;
		socket = value;
		try {
			mWifiInputStream = socket.getInputStream();		//输入流
			mWifiOutputStream = socket.getOutputStream();		//输出流
		} catch (Exception e) {
			Log.e("test", "通信失败！");
			// With isRun false, run skips the loop and only does the cleanup.
			isRun = false;
			serviceHandler.obtainMessage(WifiTools.MESSAGE_CONNECT_ERROR).sendToTarget();
			try {
				socket.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				
			}
		}
		if (mWifiInputStream != null) {
			
			String inCode="GBK";
			try {
				mWifiBufferedReader = new BufferedReader(
						new InputStreamReader(mWifiInputStream, inCode));
			} catch (UnsupportedEncodingException e) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Log.e("test", "通信失败");
				isRun = false;
				serviceHandler.obtainMessage(WifiTools.MESSAGE_CONNECT_ERROR).sendToTarget();
			}
		}
		if (mWifiOutputStream != null) {
			mPrintWriterClient = new PrintWriter(mWifiOutputStream, true);
		}
	}

	public void run() {

		while (isRun) {
			
			if (mWifiBufferedReader != null) {
				try {
					// Blocks until a full line arrives and strips the terminator, so the server
					// must end each message with a newline.
					String readLine = mWifiBufferedReader.readLine();
					if (readLine == null)
						throw new EOFException();	//服务器关闭连接
					serviceHandler.obtainMessage(
							 WifiTools.MESSAGE_READ_OBJECT, readLine)
							.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					isRun = false;
					serviceHandler.obtainMessage(WifiTools.MESSAGE_CONNECT_ERROR).sendToTarget();	//服务器断开
				}
			}

		}

		if (mWifiInputStream != null) {
			try {
				mWifiInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mWifiOutputStream != null) {
			try {
				mWifiOutputStream.close();
				mPrintWriterClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendData(String value) {
		
		if (mPrintWriterClient != null) {
			// print adds no line terminator and the writer's auto-flush applies only to println,
			// so flush is called explicitly.
			mPrintWriterClient.print(value);
			mPrintWriterClient.flush();
			Message message = serviceHandler
					.obtainMessage(5);
			message.obj = value;
			message.sendToTarget();
		}

	}

	
}
