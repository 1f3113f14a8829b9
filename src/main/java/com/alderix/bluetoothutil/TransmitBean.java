/*
 * Wraps one received text chunk so it can travel as a Serializable intent extra; the message is
 * set once in the constructor and only read back.
 */
package com.alderix.bluetoothutil;

import java.io.Serializable;

/**
 * 蓝牙收到的数据, 以ACTION_DATA_TO_GAME广播的"DATA"传给界面
 */
public class TransmitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msg;

	public TransmitBean(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
