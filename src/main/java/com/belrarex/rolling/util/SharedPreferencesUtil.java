/*
 * Keeps login details in the private "Rolling" preferences file of the application context, opened
 * lazily on first use. The three strings are cached in static fields after the first read, and
 * every save updates the cache and commits the value to disk synchronously. The login flag is
 * instead re-read from disk on each call.
 */
package com.belrarex.rolling.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belrarex.rolling.RollingApplication;

public class SharedPreferencesUtil {
	/** SharedPreferences */
	private static SharedPreferences mySharedPreferences;
	/** 用户名 */
	private static String userName;
	/** 密码 */
	private static String passWordL;
	/** 登录信息 */
	private static String loginJson;
	/** 登录标示 */
	private static boolean loginFlag = true;

	/**
	 * Opened once and reused; RollingApplication must already hold its application before any
	 * getter or saver runs.
	 */
	private static void setSharedPreferences() {
		if (mySharedPreferences == null) {
			mySharedPreferences = RollingApplication.getApplication()
					.getSharedPreferences("Rolling", Context.MODE_PRIVATE);
		}
	}

	public static String getUserName() {
		// Null means not yet loaded; a missing key loads as "" and stays cached, so later changes
		// made to the file through other code are not seen here.
		if (userName == null) {
			setSharedPreferences();
			userName = mySharedPreferences.getString("userName", "");
		}
		return userName;
	}

	public static void saveUserName(String value) {
		userName = value;
		setSharedPreferences();
		Editor myEditor = mySharedPreferences.edit();
		myEditor.putString("userName", value);
		myEditor.commit();
	}

	public static String getPassWordL() {
		if (passWordL == null) {
			setSharedPreferences();
			passWordL = mySharedPreferences.getString("passWordL", "");
		}
		return passWordL;
	}

	public static void savePassWordL(String value) {
		passWordL = value;
		setSharedPreferences();
		Editor myEditor = mySharedPreferences.edit();
		myEditor.putString("passWordL", value);
		myEditor.commit();
	}

	public static String getLoginJson() {
		if (loginJson == null) {
			setSharedPreferences();
			loginJson = mySharedPreferences.getString("loginJson", "");
		}
		return loginJson;
	}

	public static void saveLoginJson(String value) {
		loginJson = value;
		setSharedPreferences();
		Editor myEditor = mySharedPreferences.edit();
		myEditor.putString("loginJson", value);
		myEditor.commit();
	}

	public static boolean getLoginFlag() {
		setSharedPreferences();
		// Reads from disk on every call and defaults to true when never saved.
		loginFlag = mySharedPreferences.getBoolean("loginFlag", true);
		return loginFlag;
	}

	public static void saveLoginFlag(boolean value) {
		loginFlag = value;
		setSharedPreferences();
		Editor myEditor = mySharedPreferences.edit();
		myEditor.putBoolean("loginFlag", value);
		myEditor.commit();
	}
}
