/*
 * Holds the login state for the whole process. onCreate records the Application instance and
 * rebuilds the current user from the login JSON saved by SharedPreferencesUtil. Other screens read
 * or replace that user through the static getLoginUser and setUser. A helper also reports the
 * device's first non-loopback IPv4 address.
 */
package com.belrarex.rolling;

import android.app.Application;

import com.belrarex.rolling.entity.UserInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class RollingApplication extends Application {
	private static RollingApplication application;
	/** 当前登录的用户,未登录为null */
	private static UserInfo.UserInfo2 user;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		restoreUser();
	}

	/** 恢复上次保存的登录信息 */
	private void restoreUser() {
		// Reset first, so a parse failure or missing data leaves no user instead of keeping an
		// earlier value.
		user = null;
		try {
			UserInfo res = new Gson().fromJson(SharedPreferencesUtil.getLoginJson(), UserInfo.class);
			if (res != null && res.getData() != null && res.getData().size() > 0) {
				// Only the first Data row is kept as the current user.
				user = res.getData().get(0);
			}
		} catch (Exception e) {
			LogUtil.d("e===" + e.getMessage());
		}
	}

	public static RollingApplication getApplication() {
		return application;
	}

	public static UserInfo.UserInfo2 getLoginUser() {
		return user;
	}

	public static void setUser(UserInfo.UserInfo2 userInfo) {
		user = userInfo;
	}

	/** 本机的IPv4地址,没有时为空串 */
	public static String getIpAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first
			// match; any exception is logged and the method falls through to the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.d("e===" + e.getMessage());
		}
		return "";
	}
}
