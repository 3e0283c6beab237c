/*
 * Computes the MD5 digest of a byte array as 32 lowercase hex characters, or null if MD5 is
 * unavailable.
 */
package com.belrarex.rolling.wx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** MD5摘要的十六进制小写字符串 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				// The 0xff mask turns a negative byte such as -1 into 255, which prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
