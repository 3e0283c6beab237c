// Stand-in for the Alipay SDK (billing, not to be had here): it pays nothing.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The status that every payment gets: 6001, not paid. Only a test's own call may change it. */
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Answers as the pay SDK does: resultStatus={...};memo={...};result={...}. */
	public String pay(String orderInfo, boolean showLoading) {
		boolean paid = "9000".equals(resultStatus);
		return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "未支付") + "};result={"
				+ (paid ? orderInfo + "&success=\"true\"" : "") + "}";
	}
}
