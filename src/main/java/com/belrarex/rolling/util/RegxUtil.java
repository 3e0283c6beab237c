/*
 * Accepts only an 11-digit string whose first digit is 1 and whose second digit is 3 to 9; null
 * gives false.
 */
package com.belrarex.rolling.util;

import java.util.regex.Pattern;

public class RegxUtil {
	/** 大陆手机号码: 1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
