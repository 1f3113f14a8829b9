/*
 * Defines the shared action names for broadcasts between the service and its clients, and the
 * what-codes for handler messages from the worker threads. Senders and receivers must use the same
 * constants for actions to match.
 */
package com.alderix.wifiutil;

public class WifiTools {

	public static final String ACTION_START_WIFI_SERVER = "ACTION_STARRT_WIFI_SERVER";//开启wifi服务器
	public static final String ACTION_CONNECTED_WIFI = "ACTION_CONNECTED_WIFI";		//连接wifi
	public static final String ACTION_COMMUNEED_WIFI = "ACTION_COMMUNEED_WIFI";		//wifi信息写入服务
	public static final String ACTION_STOP_WIFI_SERVICE = "ACTION_STOP_WIFI_SERVICE";	//停止wifi服务
	public static final String ACTION_WIFI_CONNECT_ERROR = "ACTION_WIFI_CONNECT_ERROR";  //wifi连接失败
	public static final String ACTION_WIFI_CONNECT_SUCCESS = "ACTION_WIFI_CONNECT_SUCCESS";  //wifi连接成功
	public static final String ACTION_WIFI_DATA_TO_SERVICE = "ACTION_WIFI_DATA_TO_SERVICE"; //向wifi写入数据的广播
	
	/**
	 * Code 5, used for the send echo, is not declared here, so any new code must avoid 2 through
	 * 5.
	 */
	public static final int MESSAGE_CONNECT_SUCCESS = 2;		//wifi连接成功消息
	public static final int MESSAGE_CONNECT_ERROR = 3;			//wifi连接失败消息
	public static final int MESSAGE_READ_OBJECT = 4;			//wifi读取到数据消息
}
