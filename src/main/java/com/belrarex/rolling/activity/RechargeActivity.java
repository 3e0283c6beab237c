/*
 * Lets a logged-in user top up by WeChat Pay or Alipay. Confirm sends an AppRecharge request
 * through NetRequestUtil with the entered amount and the chosen type. The reply comes back to
 * handler, which always hides the loading dialog and passes the reply to a parser chosen by
 * msg.what. A successful WeChat reply is signed here and handed to the WeChat API. A successful
 * Alipay reply is built into alipayInfo and paid on a background thread, whose result returns
 * through the same handler as SDK_PAY_FLAG.
 */
package com.belrarex.rolling.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.aliPay.PayResult;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.wx.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面,微信充值和支付宝充值
 */
public class RechargeActivity extends RBaseActivity implements View.OnClickListener {

	private IWXAPI api;
	private ImageView iv1;
	private ImageView iv2;
	private EditText edMoney;
	/**
	 * Sent to the server as the last request field. onClick changes it together with the two
	 * checkmark images, so the value and the images stay in step.
	 */
	private String type = "A";//A为微信,B为支付宝
	private String alipayInfo = "";
	/**
	 * Values for msg.what that let handler tell the Alipay SDK result apart from the two order
	 * replies.
	 */
	private static final int SDK_PAY_FLAG = 0x115;
	private static final int NET_ALIPAY_ORDER = 0x116;
	private static final int NET_WX_ORDER = 0x117;
	/**
	 * Created on the main thread, so replies from the network helper and from the payment thread
	 * can touch views and show toasts here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLoading(false);
			switch (msg.what) {
			case SDK_PAY_FLAG:
				LogUtil.d("msg.obj===" + msg.obj);
				payresult((String) msg.obj);
				break;
			case NET_ALIPAY_ORDER:
				LogUtil.d("msg.obj===" + msg.obj);
				parserAlipayOrderInfo((String) msg.obj);
				break;
			case NET_WX_ORDER:
				LogUtil.d("msg.obj===" + msg.obj);
				parserWXOrderInfo((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		init();
	}

	private void init() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.activity_recharge_sure).setOnClickListener(this);
		iv1 = (ImageView) findViewById(R.id.activity_recharge_type_weixin);
		iv2 = (ImageView) findViewById(R.id.activity_recharge_type_zhifubao);
		edMoney = (EditText) findViewById(R.id.activity_recharge_money);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
	}

	/**
	 * Fills a WeChat PayReq from the server's prepay fields. package is fixed, and sign is
	 * computed over all six values by getMd5Sign before sendReq. A missing field throws
	 * JSONException, which is only printed, so no request is sent.
	 */
	private void payWX(JSONObject json) {
		try {
			if (json != null) {
				PayReq req = new PayReq();
				req.appId = "YOUR_WX_APP_ID";
				req.partnerId = json.getString("partnerId");
				req.prepayId = json.getString("prepayId");
				req.nonceStr = json.getString("nonceStr");
				req.timeStamp = json.getString("timeStamp");
				req.packageValue = "Sign=WXPay";
				req.sign = getMd5Sign(req.appId, req.nonceStr,req.packageValue, req.partnerId, req.prepayId, req.timeStamp);
				api.sendReq(req);
			} else {
				Toast.makeText(this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private String getMd5Sign(String appid, String noncestr,
			String packageS,
			String partnerid, String prepayid, String timestamp) {
		// Parameter names go in ascending order as key=value pairs joined by &, and the API key is
		// appended last. The MD5 hex digest of the UTF-8 bytes is upper-cased. If encoding fails,
		// sign stays null and is returned as null.
		String stringA = "appid=" + appid 
				+ "&noncestr=" + noncestr
				+ "&package=" + packageS 
				+ "&partnerid=" + partnerid 
				+ "&prepayid=" + prepayid
				+ "&timestamp=" + timestamp 
				+ "&key=" + "YOUR_WX_API_KEY";
		String sign = null;
		try {
			sign = MD5.getMessageDigest(stringA.getBytes("UTF-8"))
					.toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sign;
	}

	/** 获取微信的订单信息 */
	private void requestWxOrderCode() {
		if (RollingApplication.getLoginUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		} else {
			String money = edMoney.getText().toString().trim();
			// After trimming, an empty field stops here with a prompt toast and sends no request.
			if("".equals(money)){
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			}else{
				// Truncates to two decimals instead of rounding: "12.349" becomes 1234.9, is cast
				// to 1234, and ends as 12.34. Float.valueOf throws NumberFormatException for text
				// that is not a number.
				double mm = ((int)(Float.valueOf(money)*100))/100.0;
				ArrayList<String> list = new ArrayList<String>();
				// Pipe-separated command with these fields: API name, login name, two text fields,
				// amount, channel type.
				list.add("API|AppRecharge|" 
							+ RollingApplication.getLoginUser().getLoginName()
							+ "|sp|sp|" 
							+ mm + "|" + type);
				NetRequestUtil.getNetResult(list, handler, NET_WX_ORDER);
				// The dialog is shown after the request is dispatched. handler hides it again for
				// whatever reply arrives.
				setLoading(true);
			}
		}
	}
	
	/** 解析微信获取的订单信息 */
	private void parserWXOrderInfo(String json) {
		try {
			// Only the first element of Data is read. Flag "0" means the order was created; any
			// other value shows Info. Any parse error, including a missing key, ends in the
			// network-error toast.
			JSONObject obj = new JSONObject(json).getJSONArray("Data").getJSONObject(0);
			String Flag = obj.getString("Flag");
			String info = obj.getString("Info");
			if ("0".equals(Flag)) {
				payWX(obj);
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.d("e3===" + e.getMessage());
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/** 获取支付宝的订单信息 */
	private void requestAlipayOrderCode() {
		if (RollingApplication.getLoginUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		} else {
			String money = edMoney.getText().toString().trim();
			if("".equals(money)){
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			}else{
				// Same two-decimal truncation as the WeChat path, for example "5.999" gives 5.99.
				double mm = ((int)(Float.valueOf(money)*100))/100.0;
				ArrayList<String> list = new ArrayList<String>();
				// Differs from the WeChat request only in its two text fields. type is "B" here,
				// because onClick calls this method only for that value.
				list.add("API|AppRecharge|" 
							+ RollingApplication.getLoginUser().getLoginName()
							+ "|充值|充值到滚动吧钱包|" 
							+ mm + "|" + type);
				NetRequestUtil.getNetResult(list, handler, NET_ALIPAY_ORDER);
				setLoading(true);
			}
		}
	}

	/** 解析支付宝的订单信息 */
	private void parserAlipayOrderInfo(String json) {
		// Every space in the reply is removed before parsing, so values such as subject and body
		// also lose their inner spaces.
		try {
			//去掉所有空格后再解析,然后组装支付宝的参数
			JSONObject obj = new JSONObject(json.replaceAll(" ", "")).getJSONArray("Data")
					.getJSONObject(0);

			String Flag = obj.getString("Flag");
			String info = obj.getString("Info");
			if ("0".equals(Flag)) {
				// Joins the server's fields as key="value" pairs separated by &. sign and
				// sign_type come from the server, so nothing is signed on the device.
				alipayInfo = "partner=" + "\"" + obj.getString("partner") + "\""
						+ "&seller_id=" + "\"" + obj.getString("sellerid")
						+ "\"" + "&out_trade_no=" + "\""
						+ obj.getString("outtradeno") + "\"" + "&subject="
						+ "\"" + obj.getString("subject") + "\"" + "&body="
						+ "\"" + obj.getString("body") + "\"" + "&total_fee="
						+ "\"" + obj.getString("totalfee") + "\""
						+ "&notify_url=" + "\"" + obj.getString("notifyurl")
						+ "\"" + "&service=" + "\""
						+ obj.getString("service") + "\""
						+ "&payment_type=" + "\""
						+ obj.getString("paymenttype") + "\""
						+ "&_input_charset=" + "\""
						+ obj.getString("inputcharset") + "\""
						+ "&it_b_pay=" + "\"" + obj.getString("itbpay") + "\""
						+ "&return_url=" + "\"" + obj.getString("returnurl")
						+ "\"" + "&sign=" + "\"" + obj.getString("sign")
						+ "\"" + "&sign_type=" + "\""
						+ obj.getString("signtype") + "\"";
				aliPay();
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.d("e3===" + e.getMessage());
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void aliPay() {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Its result
		// string is posted back to handler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeActivity.this);
				String result = alipay.pay(alipayInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void payresult(String result) {
		PayResult payResult = new PayResult(result);
		payResult.getResult();
		String resultStatus = payResult.getResultStatus();
		// resultStatus "9000" shows success and "8000" shows that the result is still being
		// confirmed. Every other status, including null, shows failure.
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.equals(resultStatus, "8000")) {
			Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.activity_recharge_type_weixin:
			type = "A";
			iv2.setImageResource(R.drawable.payment_method_unchecked);
			iv1.setImageResource(R.drawable.payment_method_checked);
			break;
		case R.id.activity_recharge_type_zhifubao:
			type = "B";
			iv1.setImageResource(R.drawable.payment_method_unchecked);
			iv2.setImageResource(R.drawable.payment_method_checked);
			break;
		case R.id.activity_recharge_sure:
			// Any type other than "B" goes to WeChat, including the default "A".
			if("B".equals(type)){
				requestAlipayOrderCode();
			}else{
				requestWxOrderCode();
			}
			break;
		}
	}
}
