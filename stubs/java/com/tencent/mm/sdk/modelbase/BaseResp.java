// Stand-in for the WeChat SDK (billing and sign-in, not to be had here): it pays nothing.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
}
