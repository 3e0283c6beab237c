/*
 * Static wrappers that send debug, error and info text to Android's log under one fixed tag, all
 * gated by a constant flag.
 */
package com.belrarex.rolling.util;

import android.util.Log;

public class LogUtil {
    /** 是否开发测试 true为开发测试 */
	private static final boolean FLAG = true;
	/** 调试信息TAG */
	private static final String TAG = "com.belrarex.rolling";
	
	public static void d(String s) {
		if (FLAG) {
			Log.d(TAG, s);
		}
	}

	public static void e(String s) {
		if (FLAG) {
			Log.e(TAG, s);
		}
	}

	public static void i(String s) {
		if (FLAG) {
			Log.i(TAG, s);
		}
	}
}
