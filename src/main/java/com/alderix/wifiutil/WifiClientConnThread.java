/*
 * Opens a client TCP socket on a background thread and reports the result to the given Handler: a
 * connect-error message on any failure, or a connect-success message carrying the open Socket as
 * its object.
 */
package com.alderix.wifiutil;

import android.os.Handler;
import android.os.Message;

import java.net.Socket;

/** 
* 作为客户端连接其他服务器
*/
public class WifiClientConnThread extends Thread{
	public Socket mSocketClient;
	public Handler serviceHandler;
	public String wifi_host;
	public String wifi_port;
	public WifiClientConnThread(String host, String port, Handler handler){
		wifi_host = host;
		wifi_port = port;
		serviceHandler = handler;
	}
	
	public void run() {
		
        try {
        	// The port arrives as a String, so a non-numeric value fails here and takes the same
        	// error path as a refused connection.
        	mSocketClient = new Socket(wifi_host,Integer.parseInt(wifi_port));
        } catch (Exception e) {
        	
			try {
				
				mSocketClient.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			serviceHandler.obtainMessage(WifiTools.MESSAGE_CONNECT_ERROR).sendToTarget();
			return;
		}
        Message msg = serviceHandler.obtainMessage();
        msg.what = WifiTools.MESSAGE_CONNECT_SUCCESS;
        msg.obj = mSocketClient;
        msg.sendToTarget();
		
    }
}
