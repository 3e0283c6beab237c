/*
 * Shows the outcome of a WeChat payment. The WeChat SDK delivers the result in the intent that
 * starts or restarts this activity, and handleIntent routes it to onResp. onResp writes one of
 * three messages and, on success, also calls ResultActivity2.wxFinish. The confirm button only
 * closes the screen.
 */
package com.belrarex.rolling.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.activity.RBaseActivity;
import com.belrarex.rolling.activity.ResultActivity2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的结果
 */
public class WXPayEntryActivity extends RBaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		findViewById(R.id.wxpay_entry_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later reads of getIntent see the newest result rather
		// than the first one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		TextView tv = (TextView) findViewById(R.id.wxpay_entry_result);
		// Any error code other than OK or user-cancel shows the failure text.
		if (resp.errCode == BaseResp.ERR_OK) {
			tv.setText("支付成功");
			ResultActivity2.wxFinish();
		} else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
			tv.setText("支付已取消");
		} else {
			tv.setText("支付失败");
		}
	}
}
