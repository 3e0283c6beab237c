/*
 * Collects a mobile number and a password, checks them locally and sends a login request. The
 * fields are prefilled from SharedPreferencesUtil. The reply reaches the handler under NET_LOGIN,
 * which clears the loading state and passes it to parserUserInfo. On success the parser stores the
 * credentials and the raw reply, sets the application user and closes the screen. onResume also
 * closes the screen whenever a user is already set when it comes to the front.
 */
package com.belrarex.rolling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.entity.UserInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.util.RegxUtil;
import com.belrarex.rolling.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class LoginActivity extends RBaseActivity implements View.OnClickListener {
	/**
	 * Each handler belongs to its own activity, so this code may match other activities' codes
	 * without clashing.
	 */
	private static final int NET_LOGIN = 275;
	private EditText edName, edPass;
	/**
	 * These are snapshots of the inputs taken in requestLogin. The parser stores these values, not
	 * the current field text, so edits made while the request is pending are not saved.
	 */
	private String userName, userPass;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Loading is cleared for every message before it is dispatched.
			setLoading(false);
			switch (msg.what) {
			case NET_LOGIN:
				LogUtil.d("msg.obj===" + msg.obj);
				parserUserInfo(msg.obj.toString());
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (RollingApplication.getLoginUser() != null) {
			finish();
		}
	}

	private void initView() {
		edName = (EditText) findViewById(R.id.login_user_name);
		edPass = (EditText) findViewById(R.id.login_user_pass);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.login_forgot_pass).setOnClickListener(this);
		findViewById(R.id.login_sure).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);

		// Prefills the fields with the values stored by the last successful login.
		edName.setText(SharedPreferencesUtil.getUserName());
		edPass.setText(SharedPreferencesUtil.getPassWordL());
	}

	private void init() {

	}

	private void requestLogin() {
		userName = edName.getText().toString();
		// The password is only read and checked once the name passes RegxUtil.checkMobile.
		if (!RegxUtil.checkMobile(userName)) {
			Toast.makeText(this, "您输入正确的用户名", Toast.LENGTH_SHORT).show();
		} else {
			userPass = edPass.getText().toString();
			// The allowed length is 6 to 16 inclusive. For example, 5 characters are rejected and
			// 16 are accepted.
			if (userPass.length() < 6 || userPass.length() > 16) {
				Toast.makeText(this, "您输入的密码不正确，请从新输入密码", Toast.LENGTH_SHORT).show();
			} else {
				ArrayList<String> params = new ArrayList<String>();
				// The pipe-separated fields are name, password, the literal android, two empty
				// fields and the JPush registration ID.
				params.add("API|UserLogin|" + userName + "|" + userPass
						+ "|android|||" + JPushInterface.getRegistrationID(this));
				NetRequestUtil.getNetResult(params, handler, NET_LOGIN);
				setLoading(true);
			}
		}
	}

	private void parserUserInfo(String json) {
		try {
			TypeToken<UserInfo> token = new TypeToken<UserInfo>() {
			};
			UserInfo res = new Gson().fromJson(json, token.getType());

			if (res == null) {
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			} else {
				// A reply with missing or empty Data counts as a failure, the same as a null
				// reply.
				if (res.getData() == null || res.getData().size() < 1) {
					Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				} else {
					String flag = res.getData().get(0).getFlag();
					// A Flag of "0" means the login was accepted. The credentials and raw JSON are
					// stored before setUser, and finish is called last.
					if ("0".equals(flag)) {
						SharedPreferencesUtil.saveUserName(userName);
						SharedPreferencesUtil.savePassWordL(userPass);
						SharedPreferencesUtil.saveLoginJson(json);
						RollingApplication.setUser(res.getData().get(0));
						finish();
					} else {
						// For any other Flag, the server's Info text is shown and the screen stays
						// open.
						Toast.makeText(this, res.getData().get(0).getInfo(), Toast.LENGTH_SHORT)
								.show();

					}
				}
			}
		} catch (Exception e) {
			// Parse errors are logged and reported to the user as a failed login.
			LogUtil.d("e===" + e.getMessage());
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.login_forgot_pass:
			Intent itF = new Intent(this, ForgetPassActivity.class);
			startActivity(itF);
			break;
		case R.id.login_sure:
			requestLogin();
			break;
		case R.id.login_register:
			Intent itR = new Intent(this, RegisterActivity.class);
			startActivity(itR);
			break;
		}
	}

}
