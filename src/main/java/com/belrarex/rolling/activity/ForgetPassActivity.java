/*
 * Resets a password after checking a six-digit code sent by SMS. requestCode generates the code
 * with SecureRandom, stores the phone in PhoneCode and sends the message through the
 * RollingGetCode command. When the reply reports success, parserGetcode appends the code to
 * PhoneCode and starts a 120-second countdown on the button. requestReset then requires a valid
 * phone, a 6 to 16 character password entered twice, and phone plus typed code equal to PhoneCode
 * before it sends UserPasReset. Both replies arrive on one handler, told apart by NET_CODE and
 * NET_RESET.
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

import com.belrarex.rolling.R;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.util.RegxUtil;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码: 短信验证码验证手机号后重置密码
 */
public class ForgetPassActivity extends RBaseActivity implements View.OnClickListener {

	private static final int NET_RESET = 275;
	/**
	 * 276, one above NET_RESET, so the handler's switch can tell the two replies apart.
	 */
	private static final int NET_CODE = NET_RESET + 1;
	private EditText edPhone, edPass, edPass2, edCode;
	private TextView tvCodeBtn;
	/**
	 * The last generated code; it takes effect only when parserGetcode appends it to PhoneCode.
	 */
	private String codeStr = "";
	// phone number followed by the code that was sent to it
	private String PhoneCode = "";
	private CountDownTimer timer;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLoading(false);
			LogUtil.d("msg.obj===" + msg.obj);
			switch (msg.what) {
			case NET_CODE:
				parserGetcode("" + msg.obj);
				break;
			case NET_RESET:
				parserReset("" + msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		edPhone = (EditText) findViewById(R.id.forget_pass_phone);
		edCode = (EditText) findViewById(R.id.forget_pass_code_text);
		edPass = (EditText) findViewById(R.id.forget_pass_new_pass);
		edPass2 = (EditText) findViewById(R.id.forget_pass_new_pass_2);
		tvCodeBtn = (TextView) findViewById(R.id.forget_pass_code_btn);
		tvCodeBtn.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.forget_pass_sure).setOnClickListener(this);
	}

	private void requestCode() {
		String phone = edPhone.getText().toString();
		if (RegxUtil.checkMobile(phone)) {
			codeStr = "";
			SecureRandom rd = new SecureRandom();
			// Six digits, each 0 to 9, built as text, so leading zeros are kept, e.g. "042917".
			for (int i = 0; i < 6; i++) {
				codeStr += rd.nextInt(10);
			}
			// Holds the phone alone until a success reply; until then reset can't match, because
			// an empty code is rejected before the comparison.
			PhoneCode = phone;
			ArrayList<String> list = new ArrayList<String>();
			list.add("API|RollingGetCode|" + phone + "|验证码为" + codeStr + ",请勿向任何人提供--滚动吧。");
			NetRequestUtil.getNetResult(list, handler, NET_CODE);
			setLoading(true);
		} else {
			Toast.makeText(this, "用户名格式必须为手机号码，请再次确认", Toast.LENGTH_LONG).show();
		}
	}

	private void parserGetcode(String json) {
		try {
			JSONObject obj = new JSONObject(json).getJSONArray("Data").getJSONObject(0);
			String text = obj.getString("Error").trim();
			if ("true".equals(obj.getString("success").trim())) {
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				// e.g. phone "13800000000" and code "123456" give "13800000000123456".
				PhoneCode += codeStr;
				// Runs 120 s with 1 s ticks, and the label shows whole seconds left, e.g. 119500
				// ms gives "等待 119秒"; the button stays unclickable until onFinish restores it.
				timer = new CountDownTimer(120000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						tvCodeBtn.setText("等待 " + millisUntilFinished / 1000 + "秒");
						tvCodeBtn.setClickable(false);
					}

					@Override
					public void onFinish() {
						tvCodeBtn.setText("获取验证码");
						tvCodeBtn.setClickable(true);
					}
				}.start();
			} else {
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	private void requestReset() {
		String phone = edPhone.getText().toString();
		String pass = edPass.getText().toString();
		String code = edCode.getText().toString();
		if (!RegxUtil.checkMobile(phone)) {
			Toast.makeText(this, "您输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (pass.length() < 6 || pass.length() > 16) {
			Toast.makeText(this, "请输入6位到16位字符的密码", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(edPass2.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else if ("".equals(code) || !(phone + code).equals(PhoneCode)) {
			Toast.makeText(this, "验证码对应的账号输入错误", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add("API|UserPasReset|" + phone + "|" + pass);
			NetRequestUtil.getNetResult(list, handler, NET_RESET);
			setLoading(true);
		}
	}

	private void parserReset(String json) {
		try {
			JSONObject obj = new JSONObject(json).getJSONArray("Data").getJSONObject(0);
			// Flag "0" is success; any other value shows Info and keeps the screen open.
			if ("0".equals(obj.getString("Flag").trim())) {
				Toast.makeText(this, "密码重置成功，请登录", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, obj.getString("Info"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "密码重置失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.forget_pass_code_btn:
			requestCode();
			break;
		case R.id.forget_pass_sure:
			requestReset();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer touch the button after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
