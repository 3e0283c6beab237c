// Stand-in for the JPush push service (not to be had here): with no push registration, the id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static String getRegistrationID(Context context) {
		return "";
	}
}
