/*
 * Collects a refund amount and reason, checks that a user is logged in and that both fields are
 * non-empty after trimming, then sends one pipe-separated ApplyRefund command through
 * NetRequestUtil. The reply comes back to the handler under NET_APPLY, which clears the loading
 * state and shows the server's Info text. On Flag "0" it goes back to the refund record screen and
 * closes.
 */
package com.belrarex.rolling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款: 金额和理由
 */
public class ApplyRefundActivity extends RBaseActivity {
	private static final int NET_APPLY = 275;
	private EditText edMoney, edReason;
	/**
	 * Loading is cleared for every message before the what check, so the spinner started in
	 * requestApply always stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLoading(false);
			if (msg.what == NET_APPLY) {
				LogUtil.d("msg.obj===" + msg.obj);
				parserApply("" + msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund);
		edMoney = (EditText) findViewById(R.id.apply_refund_money);
		edReason = (EditText) findViewById(R.id.apply_refund_reason);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.apply_refund_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestApply();
			}
		});
	}

	private void requestApply() {
		String money = edMoney.getText().toString().trim();
		String reason = edReason.getText().toString().trim();
		if (RollingApplication.getLoginUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		} else if ("".equals(money)) {
			Toast.makeText(this, "请输入退款金额", Toast.LENGTH_SHORT).show();
		} else if ("".equals(reason)) {
			Toast.makeText(this, "请输入退款理由", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<String> list = new ArrayList<String>();
			// Fields in order are login name, amount and reason, joined by '|'; e.g. user "u1",
			// money "20", reason "late" gives "API|ApplyRefund|u1|20|late".
			list.add("API|ApplyRefund|" + RollingApplication.getLoginUser().getLoginName() + "|" + money + "|" + reason);
			NetRequestUtil.getNetResult(list, handler, NET_APPLY);
			// Only reached after the request is sent, so a validation toast never shows the
			// loading state.
			setLoading(true);
		}
	}

	private void parserApply(String json) {
		try {
			// The reply must look like {"Data":[{"Info":..,"Flag":..}]}; a missing key or an empty
			// array throws JSONException and shows the network toast.
			JSONObject obj = new JSONObject(json).getJSONArray("Data").getJSONObject(0);
			Toast.makeText(this, obj.getString("Info"), Toast.LENGTH_SHORT).show();
			if ("0".equals(obj.getString("Flag").trim())) {
				// 回到重新加载的退款记录
				startActivity(new Intent(this, RefundRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}
}
