/*
 * Splits the raw string on ';' and keeps the resultStatus and result values; memo and any other
 * parts are ignored, and a null input leaves both as "".
 */
package com.belrarex.rolling.aliPay;

/** 支付宝SDK的返回: resultStatus={9000};memo={...};result={...} */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		// e.g. "resultStatus={9000}" gives "9000"; a part not in key={...} form gives "".
		return part.startsWith(prefix) && part.endsWith("}") ? part.substring(prefix.length(), part.length() - 1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
