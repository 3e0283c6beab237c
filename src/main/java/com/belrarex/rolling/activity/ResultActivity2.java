/*
 * Shows the price of the chosen machine order and lets the logged-in user pay it by balance,
 * points, Alipay or WeChat, then opens ResultActivity3 when payment succeeds. init reads the order
 * from the launching intent into static fields and asks the server for the user's balance. Every
 * server call passes the shared handler and a message code, and handleMessage sends each reply to
 * its parser by that code. Balance ("C") and points ("D") go through the password panel and
 * ValidPas1. Alipay ("B") and WeChat ("A") first fetch order data via AppPayment, cache it, and
 * hand it to the SDK.
 */
package com.belrarex.rolling.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.aliPay.PayResult;
import com.belrarex.rolling.entity.LaundryPriceInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.wx.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity2 extends RBaseActivity implements View.OnClickListener{

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Static so it outlives this instance; filled from the intent in init and forwarded unchanged
	 * to ResultActivity3.
	 */
	public static LaundryPriceInfo.LaundryPriceInfo2 info;
	/**
	 * Message codes: each request gives one to NetRequestUtil with the handler, and handleMessage
	 * dispatches on it, so the codes must stay distinct.
	 */
	private static final int NET_MONEY = 34;
	private static final int NET_PAY = 276;
	private static final int SDK_PAY_FLAG = 277;
	//网络预下单并获取易付order码
	private static final int NET_ALIPAY_ORDER = 278;
	//微信预下单
	private static final int NET_WX_ORDER = 279;
	//预约订单
	private static final int NET_ORDER = 280;
	/**
	 * Order code from the intent; it goes into every payment request and is passed on as "result".
	 * wxFinish resets it to null.
	 */
	public static String orderInof;
	/**
	 * The "B" default is overwritten in init by the intent extra, which is null when the extra is
	 * absent; ResultActivity3 picks its notice text on "B".
	 */
	public static String orderType="B";
	/**
	 * Selected option: 0 balance, 1 Alipay, 2 WeChat, 3 points. It starts at 2 to match PayType
	 * "A", and onClick always changes it together with PayType.
	 */
	private int selectIndex = 2;
	private IWXAPI api;

	private ImageView iv1,iv2,iv3,iv4;
	/**
	 * Payment code sent to the server and checked on the next button: "A" WeChat, "B" Alipay, "C"
	 * balance, "D" points.
	 */
	private String PayType ="A";
	private LinearLayout dialogPay;// 支付填写密码弹出

	/**
	 * Stays empty until an Alipay AppPayment reply succeeds; after that, taps on next reuse it and
	 * skip the request. WXpayInfo does the same with the raw WeChat reply.
	 */
	private String alipayInfo="";
	private String WXpayInfo="";

	/**
	 * Current instance, so the static wxFinish can close it; onDestroy clears it.
	 */
	private static Activity activity=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_2);
		initView();
		init();
	}

	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.activity_result_2_next).setOnClickListener(this);

		findViewById(R.id.activity_result_2_dialog_sure).setOnClickListener(this);
		dialogPay = (LinearLayout) findViewById(R.id.activity_result_2_dialog_layout);

		iv1 = (ImageView) findViewById(R.id.activity_result_2_pay_type_yue);
		iv2 = (ImageView) findViewById(R.id.activity_result_2_pay_type_zhifubao);
		iv3 = (ImageView) findViewById(R.id.activity_result_2_pay_type_weixin);
		iv4 = (ImageView) findViewById(R.id.activity_result_2_pay_type_jifen);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		dialogPay.setOnClickListener(this);
	}

	private void init(){
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);

		activity=this;

		info=(LaundryPriceInfo.LaundryPriceInfo2) this.getIntent().getSerializableExtra("info");
		orderInof = this.getIntent().getStringExtra("order");
		orderType = this.getIntent().getStringExtra("orderType");
		// Without info nothing can be shown or paid, so the screen closes right after the toast.
		if(info==null){
			Toast.makeText(this, "数据传递失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
		
			((TextView)findViewById(R.id.activity_result_2_code)).setText("编号："+ info.getEquipmentCode());
			((TextView)findViewById(R.id.activity_result_2_address)).setText("地址："+ info.getEquipmentAdess());

			((TextView)findViewById(R.id.activity_result_2_xyj_type)).setText("" + info.getOrderName() + "  需支付：");
			((TextView)findViewById(R.id.activity_result_2_xyj_pay_money)).setText(info.getCconsumpPrice() + "元或" + info.getIntegralPrice() + "积分");
		
			// The balance is fetched only for a logged-in user; otherwise the balance and points
			// labels keep their layout text.
			if(RollingApplication.getLoginUser() == null){
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			}else{
				requestMyMoney();
			}
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every reply hides the loading indicator before dispatch, including SDK results and
			// the NET_ORDER reply.
			setLoading(false);
			switch (msg.what) {
				case NET_MONEY:
					LogUtil.d("msg.obj===" + msg.obj);
					parserMoney(msg.obj.toString());
					break;

				case NET_PAY:
					LogUtil.d("msg.obj===" + msg.obj);
					parserPay(msg.obj.toString());
					break;
				case SDK_PAY_FLAG:
					LogUtil.d("msg.obj===" + msg.obj);
					payresult((String)msg.obj);
				break;
				case NET_ALIPAY_ORDER:
					LogUtil.d("msg.obj===" + msg.obj);
					parserAlipayOrderInfo((String)msg.obj);
				break;
				case NET_WX_ORDER:
					LogUtil.d("msg.obj===" + msg.obj);
					parserWXOrderInfo((String)msg.obj);
				break;
				// The reservation reply is only logged and does not change the flow.
				case NET_ORDER:
					LogUtil.d("msg.obj===" + msg.obj);
				break;
				default:
				break;
			}
		}
	};
	
	private void requestMyMoney(){
		ArrayList<String> list = new ArrayList<String>();
		// Requests are pipe-separated strings "API|<method>|args"; here the single argument is the
		// user ID.
		list.add("API|EndMoney|" + RollingApplication.getLoginUser().getUserID() );
		NetRequestUtil.getNetResult(list, handler, NET_MONEY);
		setLoading(true);
	}
	//预约订单
	private void requestOrder(){
		ArrayList<String> list = new ArrayList<String>();
		// Sent after a successful balance or points payment. It shows no loading indicator, and
		// its reply is only logged.
		list.add("API|YuYueAndStart|" + orderInof );
		NetRequestUtil.getNetResult(list, handler, NET_ORDER);
	}

	
	/**
	 * Reads Data[0].EndMoney and Data[0].EndIntegral. Any parse error is swallowed, leaving the
	 * labels unchanged.
	 */
	private void parserMoney(String json){
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("Data");//二级json
			String money = arr.getJSONObject(0).getString("EndMoney");
			String EndIntegral = arr.getJSONObject(0).getString("EndIntegral");
			((TextView)findViewById(R.id.activity_result_2_money)).setText("余额：" + money + "元");
			((TextView)findViewById(R.id.activity_result_2_jifen)).setText("可使用积分：" + EndIntegral);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Shows the password panel. Only "C" uses the money argument; any other type shows the points
	 * price from info and relabels the amount type as 积分支付.
	 */
	private void updatePayDialog(String money, String order){
		dialogPay.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.activity_result_2_dialog_order)).setText(order);
		if("C".equals(PayType)){
			((TextView)findViewById(R.id.activity_result_2_dialog_money)).setText(money + "元");
		}else{
			((TextView)findViewById(R.id.activity_result_2_dialog_money)).setText(info.getIntegralPrice() + "积分");
			((TextView)findViewById(R.id.activity_result_2_dialog_money_type)).setText("积分支付");
		}
	}
	//新支付  
	private void requestPayNew(){
		// The password must be 6–16 characters; a 5-character entry gets the error toast and no
		// request is sent.
		String pass = ((EditText)findViewById(R.id.activity_result_2_dialog_pass)).getText().toString();
		if(pass.length() < 6 || pass.length() > 16){
			Toast.makeText(this, "密码错误！", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		if("C".equals(PayType)){
			// Fields in order: login name, password, PayType, order code, amount, client IP, then
			// two empty fields. "C" sends the consumption price; any other type sends the points
			// price.
			list.add("API|ValidPas1|" + RollingApplication.getLoginUser().getLoginName() + "|" + pass + "|" +PayType +"|" + orderInof +"|" + info.getCconsumpPrice() + "|" +RollingApplication.getIpAddress() + "||");
		}else{
			list.add("API|ValidPas1|" + RollingApplication.getLoginUser().getLoginName() + "|" + pass + "|" +PayType +"|" + orderInof +"|" + info.getIntegralPrice() + "|" +RollingApplication.getIpAddress() + "||");
		}
		NetRequestUtil.getNetResult(list, handler, NET_PAY);
		setLoading(true);
	 }

	/**
	 * Builds the same request as requestPayNew, under method ValidPas instead of ValidPas1.
	 */
	private void requestPay(){
		String pass = ((EditText)findViewById(R.id.activity_result_2_dialog_pass)).getText().toString();
		if(pass.length() < 6 || pass.length() > 16){
			Toast.makeText(this, "密码错误！", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		if("C".equals(PayType)){
			list.add("API|ValidPas|" + RollingApplication.getLoginUser().getLoginName() + "|" + pass + "|" +PayType +"|" + orderInof +"|" + info.getCconsumpPrice() + "|" +RollingApplication.getIpAddress() + "||");
		}else{
			list.add("API|ValidPas|" + RollingApplication.getLoginUser().getLoginName() + "|" + pass + "|" +PayType +"|" + orderInof +"|" + info.getIntegralPrice() + "|" +RollingApplication.getIpAddress() + "||");
		}
		NetRequestUtil.getNetResult(list, handler, NET_PAY);
		setLoading(true);
	}
	
	private void parserPay(String json){
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("Data");//二级json
			// Flag is trimmed before comparing. "0" means paid; any other value shows the server's
			// Info text.
			String status = arr.getJSONObject(0).getString("Flag").trim();
			if("0".equals(status)){
				Toast.makeText(this, "支付成功！", Toast.LENGTH_LONG).show();
				// Fires the reservation, then moves on. ResultActivity3 gets the same result, info
				// and orderType extras as on the Alipay success path.
				requestOrder();//余额和积分支付后生成预约订单

				Intent it = new Intent(this, ResultActivity3.class);
				it.putExtra("result", orderInof);
				it.putExtra("info", info);
				it.putExtra("orderType", orderType);
				startActivity(it);
				finish();
			}else{
				String str = arr.getJSONObject(0).getString("Info").trim();
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any parse failure, including a missing Flag or Info, shows the network toast.
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Unchecks all four icons, then checks one. i runs 1–4 for iv1–iv4, and any other value leaves
	 * all unchecked. onClick passes selectIndex + 1, e.g. Alipay index 1 gives 2 and checks iv2.
	 */
	private void updateline(int i){
		iv1.setImageResource(R.drawable.payment_method_unchecked);
		iv2.setImageResource(R.drawable.payment_method_unchecked);
		iv3.setImageResource(R.drawable.payment_method_unchecked);
		iv4.setImageResource(R.drawable.payment_method_unchecked);
		switch (i) {
			case 1:
				iv1.setImageResource(R.drawable.payment_method_checked);
			break;
			case 2:
				iv2.setImageResource(R.drawable.payment_method_checked);
			break;
			case 3:
				iv3.setImageResource(R.drawable.payment_method_checked);				
			break;
			case 4:
				iv4.setImageResource(R.drawable.payment_method_checked);		
			break;
			default:
			break;
		}		
	}

	//微信获取订单码
	private void requestWxpayOrderCode() {
		ArrayList<String> list = new ArrayList<String>();
		// Same AppPayment request as for Alipay; only the reply code differs, which sends the
		// reply to the WeChat parser.
		list.add("API|AppPayment|" + orderInof + "|" + RollingApplication.getLoginUser().getLoginName() + "|" + PayType  );
		NetRequestUtil.getNetResult(list, handler, NET_WX_ORDER);
		setLoading(true);
	}

	//解析微信订单
	private void parserWXOrderInfo(String json) {
		try {
			// Expected shape: {"Data":[{"Flag":…, "Info":…, payment fields}]}.
			JSONObject obj = new JSONObject(json).getJSONArray("Data").getJSONObject(0);
			String Flag = obj.getString("Flag");
			String info = obj.getString("Info");
			if("0".equals(Flag)){
				// Caches the whole reply, so the next tap re-parses it without a new request.
				WXpayInfo=json;
				payWX(obj);
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.d("e3===" + e.getMessage());
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微信支付
	 */
	private void payWX(JSONObject json) {
		try {
			if(json != null) {
				PayReq req = new PayReq();
				// All six request fields feed getMd5Sign below, so changing any of them after
				// signing makes the signature invalid.
				req.appId = WX_APP_ID;
				req.partnerId = json.getString("partnerId");
				req.prepayId  = json.getString("prepayId");
				req.nonceStr  = json.getString("nonceStr");
				req.timeStamp = json.getString("timeStamp");
				req.packageValue = "Sign=WXPay";

				req.sign = getMd5Sign(req.appId, req.nonceStr, req.packageValue, req.partnerId, req.prepayId,req.timeStamp);
				api.sendReq(req);
			} else {
				Toast.makeText(this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取签名算法顺序
	 * 注意：不要修改顺序
	 */
	@SuppressLint("DefaultLocale")
	private String getMd5Sign(String appid, String noncestr, String packageS, String partnerid, String prepayid, String timestamp) {
		// Keys are in ascending ASCII order, as WeChat signing requires, with the key appended
		// last. The MD5 hex is uppercased, and sign stays null only if UTF-8 encoding throws.
		String stringA = "appid=" + appid +
						"&noncestr=" + noncestr +
						"&package=" + packageS +
						"&partnerid=" + partnerid +
						"&prepayid=" + prepayid +
						"&timestamp=" + timestamp +
						"&key=YOUR_WX_API_KEY";
		String sign = null;
		try {
			sign = MD5.getMessageDigest(stringA.getBytes("UTF-8")).toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sign;
	}

	//易付获取订单码
	private void requestAlipayOrderCode() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("API|AppPayment|" + orderInof + "|" + RollingApplication.getLoginUser().getLoginName() + "|" + PayType  );
		NetRequestUtil.getNetResult(list, handler, NET_ALIPAY_ORDER);
		setLoading(true);
	}

	//解析订单信息，进行支付
	private void parserAlipayOrderInfo(String json) {
		try {
			// Strips every space from the whole reply before parsing, including spaces inside
			// values such as subject or body.
			JSONObject obj = new JSONObject(json.replaceAll(" ", "")).getJSONArray("Data").getJSONObject(0);
			String Flag = obj.getString("Flag");
			String info = obj.getString("Info");
			if("0".equals(Flag)){
				// Joins key="value" pairs with &, including the server's sign and sign_type. The
				// string is handed to PayTask as built.
				alipayInfo ="partner=\"" + obj.getString("partner") +
							"\"&seller_id=\"" + obj.getString("sellerid") +
							"\"&out_trade_no=\"" + obj.getString("outtradeno") +
							"\"&subject=\"" + obj.getString("subject") +
							"\"&body=\"" + obj.getString("body") +
							"\"&total_fee=\"" + obj.getString("totalfee") +
							"\"&notify_url=\"" + obj.getString("notifyurl") +
							"\"&service=\"" + obj.getString("service") +
							"\"&payment_type=\"" + obj.getString("paymenttype") +
							"\"&_input_charset=\"" + obj.getString("inputcharset") +
							"\"&it_b_pay=\"" + obj.getString("itbpay") +
							"\"&return_url=\"" + obj.getString("returnurl")+
							"\"&sign=\"" + obj.getString("sign")+
							"\"&sign_type=\"" + obj.getString("signtype")+
							"\"";
				aliPay();
			}else{
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.d("e3===" + e.getMessage());
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}

	}


	private void aliPay(){
		// PayTask.pay blocks until the payment UI returns, so it runs on a new thread. The result
		// comes back to the main thread through the handler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ResultActivity2.this);
				// 调用支付接口，获取支付结果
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
	private void payresult(String str){
		// PayResult parses the SDK string, and only resultStatus decides the outcome.
		PayResult payResult = new PayResult(str);
		payResult.getResult();
		String resultStatus = payResult.getResultStatus();
		// "9000" opens ResultActivity3 without the reservation request parserPay sends; "8000"
		// means still being confirmed and stays here; any other status counts as failure.
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			Intent it = new Intent(this, ResultActivity3.class);
			it.putExtra("result", orderInof);
			it.putExtra("info", info);
			it.putExtra("orderType", orderType);
			startActivity(it);
			finish();
		} else if (TextUtils.equals(resultStatus, "8000")) {
			Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.activity_result_2_pay_type_weixin:
				// Tapping the already selected option does nothing.
				if(2 != selectIndex) {
					selectIndex = 2;
					PayType = "A";
					updateline(3);
				}
				break;
			case R.id.activity_result_2_pay_type_zhifubao:
				if(1 != selectIndex) {
					selectIndex = 1;
					PayType = "B";
					updateline(2);
				}
				break;
			case R.id.activity_result_2_pay_type_yue:
				if(0 != selectIndex) {
					selectIndex = 0;
					PayType = "C";
					updateline(1);
				}
				break;
			case R.id.activity_result_2_pay_type_jifen:
				if(3 != selectIndex) {
					selectIndex = 3;
					PayType = "D";
					updateline(4);
				}
				break;
			case R.id.activity_result_2_next:
				if(RollingApplication.getLoginUser() == null){
					Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
				} else {
					// Balance and points open the password panel. Alipay and WeChat go to their
					// SDK, fetching order data only on the first tap.
					if ("C".equals(PayType) ){
						updatePayDialog(info.getCconsumpPrice(), orderInof);
					} else if("B".equals(PayType) ){//支付宝
						if("".equals(alipayInfo)){
							requestAlipayOrderCode();
						}else{
							aliPay();
						}
					} else if("D".equals(PayType) ){//积分
						updatePayDialog(info.getIntegralPrice(), orderInof);
					} else if("A".equals(PayType) ){//微信
						if("".equals(WXpayInfo)){
							requestWxpayOrderCode();
						}else{
							parserWXOrderInfo(WXpayInfo);
						}
					}
				}
				break;
			case R.id.activity_result_2_dialog_sure:
				if(RollingApplication.getLoginUser() == null){
					Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();				
				}else{
					// The confirm button always uses the ValidPas1 request.
					requestPayNew();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the shared order code and, if an instance is alive, closes it; with no instance only
	 * the clearing happens.
	 */
	public static void wxFinish(){
		orderInof = null;
		if(activity!=null){
			activity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the reference keeps wxFinish from finishing a destroyed instance.
		activity=null;
	}
}
