// Stand-in for the WeChat SDK (billing and sign-in, not to be had here): it pays nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_errcode";
	/** The answer that every payment gets: not paid. Only a test's own call may change it. */
	public static int payErrCode = BaseResp.ERR_USER_CANCEL;
	/** The app id last registered. */
	public static String registeredAppId;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			/** As WeChat's app would after its payment screen: hands the answer to <package>.wxapi.WXPayEntryActivity. */
			@Override
			public boolean sendReq(BaseReq req) {
				Intent it = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				context.startActivity(it.putExtra(ERR_CODE, payErrCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
