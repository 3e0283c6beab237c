/*
 * Lets a new user register with a mobile number as the login name. Tapping the code button builds
 * a six-digit code on the device and sends it with the number through NetRequestUtil. A successful
 * NET_CODE reply joins the number and code into PhoneCode and starts a two-minute countdown.
 * Tapping confirm checks the form, compares the typed number plus code with PhoneCode, and sends
 * the registration. A NET_REGISTER reply that succeeds is stored as the application's user and the
 * result panel is shown. Both replies arrive on one Handler and are told apart by msg.what.
 */
package com.belrarex.rolling.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.entity.UserInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.util.RegxUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends RBaseActivity implements View.OnClickListener{

	/**
	 * Request ids given to NetRequestUtil and returned as msg.what; NET_CODE is 276.
	 */
	private static final int NET_REGISTER = 275;
	private static final int NET_CODE = NET_REGISTER + 1;
	private EditText edName,edCNname,edPass,edPass2,edCode;
	private TextView tvCodeBtn;
	/**
	 * Digits of the last code built; they are joined into PhoneCode only after the server confirms
	 * the send.
	 */
	private String codeStr = "";
	// phone number followed by the code that was sent to it
	private String PhoneCode = "";
	private CountDownTimer timer;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		init();
	}

	private void initView() {
		edName = (EditText) findViewById(R.id.register_user_name);
		edCNname = (EditText) findViewById(R.id.register_user_cn_name);
		edPass = (EditText) findViewById(R.id.register_user_pass);
		edPass2 = (EditText) findViewById(R.id.register_user_pass_2);
		edCode = (EditText) findViewById(R.id.register_code_text);
		findViewById(R.id.title_back).setOnClickListener(this);
		tvCodeBtn = (TextView) findViewById(R.id.register_code_btn);
		tvCodeBtn.setOnClickListener(this);
		findViewById(R.id.register_sure).setOnClickListener(this);
		findViewById(R.id.register_login).setOnClickListener(this);
		findViewById(R.id.register_result_start).setOnClickListener(this);
	}

	private void init() {
	}

	/**
	 * The name field is checked with RegxUtil.checkMobile first; if it fails, nothing is sent and
	 * PhoneCode keeps its old value.
	 */
	private void requestCode(){
		String name = edName.getText().toString();
		if(RegxUtil.checkMobile(name)){
			// Cleared before the loop so a second request doesn't grow the previous code to twelve
			// digits.
			codeStr = "";
			SecureRandom rd = new SecureRandom();
			// Each of the six passes adds one digit from 0 to 9, so the code always has six
			// characters and may start with zero, e.g. "047193".
			for(int i= 0 ; i  < 6 ; i ++){
				codeStr += rd.nextInt(10);
			}
			// Until the reply succeeds, PhoneCode is only the number, so any non-empty typed code
			// fails the comparison in requestRegister.
			PhoneCode = name;
			ArrayList<String> list = new ArrayList<String>();
			// One pipe-delimited string: the API name, the number, then the message text that
			// carries the code.
			list.add("API|RollingGetCode|" + name + "|验证码为" + codeStr + ",请勿向任何人提供--滚动吧。");
			NetRequestUtil.getNetResult(list, handler, NET_CODE);
			// Cleared again at the top of handleMessage, whatever the reply.
			setLoading(true);
		}else{
			Toast.makeText(this, "用户名格式必须为手机号码，请再次确认", Toast.LENGTH_LONG).show();
		}
	}
	private void parserGetcode(String json) {
		try{
			// Expects a Data array whose first object has "success" and "Error"; the Error text is
			// shown in both branches.
			JSONObject jsonObj = new JSONObject(json);
			JSONArray arr = jsonObj.getJSONArray("Data");
			String status = arr.getJSONObject(0).getString("success").trim();
			String text = arr.getJSONObject(0).getString("Error").trim();
			if("true".equals(status)){
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				// Completes PhoneCode as number plus code, e.g. "13800000000" + "047193".
				PhoneCode += codeStr;
				// The countdown starts only after a confirmed send, so a failed send leaves the
				// button usable.
				showTime();
			}else{
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: mobile format, non-empty
	 * trimmed real name, password length 6 to 16 inclusive, matching passwords, then the code.
	 */
	private void requestRegister(){
		String phone = edName.getText().toString();
		if(!RegxUtil.checkMobile(phone)){
			Toast.makeText(this, "您输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		String CNname = edCNname.getText().toString().trim();
		if("".equals(CNname)){
			Toast.makeText(this, "您的真实姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String pass = edPass.getText().toString();
		if(pass.length() < 6 || pass.length() > 16){
			Toast.makeText(this, "请输入6位到16位字符的密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String pass2 = edPass2.getText().toString();
		if(!pass.equals(pass2)){
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String code = edCode.getText().toString();
		// Joining number and typed code ties the code to the number it was sent to; if the number
		// is edited after the request, cp no longer equals PhoneCode.
		String cp = phone + code;
		if("".equals(code) || !cp.equals(PhoneCode)){
			Toast.makeText(this, "验证码对应的账号输入错误", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		// Positional fields: the password appears twice, and the JPush registration ID comes last.
		list.add("API|UserRegister|" + phone + "|" + CNname + "|1|" + pass + "|" + pass + "|android|||" + JPushInterface.getRegistrationID(this));
		NetRequestUtil.getNetResult(list, handler, NET_REGISTER);
		setLoading(true);
	}

	/**
	 * Only a first Data entry whose flag is "0" counts as success; a null result, an empty list or
	 * any exception from Gson shows the generic failure toast.
	 */
	private void parserUserInfo(String json) {
		try{
			TypeToken<UserInfo> token = new TypeToken<UserInfo>(){};
			UserInfo res = new Gson().fromJson(json, token.getType());
			if(res == null){
				Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
			}else{
				if(res.getData() == null || res.getData().size() < 1){
					Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
				}else{
					if("0".equals(res.getData().get(0).getFlag())){
						// Must come before showResult, which reads the greeting name back from
						// RollingApplication.
						RollingApplication.setUser(res.getData().get(0));
						showResult();
					}else{
						Toast.makeText(this, res.getData().get(0).getInfo(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}catch (Exception e) {
			Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
		}
	}
	private void showResult(){
		findViewById(R.id.register_result_layout).setVisibility(View.VISIBLE);
		// The listener makes the panel clickable, so taps on it are consumed instead of reaching
		// the form beneath; onClick has no case for this id.
		findViewById(R.id.register_result_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.register_result_name)).setText(RollingApplication.getLoginUser().getChinaName() + ",欢迎您使用滚动吧");
	}
	private void showTime(){
		// 120000 ms in total, ticking every 1000 ms; integer division shows whole seconds, e.g.
		// 119500 ms becomes "119". onFinish makes the button usable again.
		timer = new CountDownTimer(120000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tvCodeBtn.setText("等待 " + millisUntilFinished/1000 +"秒");
				tvCodeBtn.setClickable(false);
			}

			@Override
			public void onFinish() {
				tvCodeBtn.setText("获取验证码");
				tvCodeBtn.setClickable(true);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from updating the button after the screen is destroyed; timer is null when
		// no code was ever sent.
		if (timer != null) {
			timer.cancel();
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setLoading(false);
			switch(msg.what){
				case NET_REGISTER:
					LogUtil.d("msg.obj===" + msg.obj);
					parserUserInfo(msg.obj.toString());
					break;
				case NET_CODE:
					LogUtil.d("msg.obj===" + msg.obj);
					// Concatenation turns a null obj into the text "null", which fails JSON
					// parsing and reaches the toast instead of throwing here.
					parserGetcode("" + msg.obj);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.register_code_btn:
			requestCode();
			break;
		case R.id.register_sure:
			requestRegister();
			break;
		// Both buttons just close this screen and return to the one that opened it.
		case R.id.register_result_start:
		case R.id.register_login:
			this.finish();
			break;
		default:
			break;
		}
	}
}
