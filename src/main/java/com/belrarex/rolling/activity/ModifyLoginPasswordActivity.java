/*
 * Lets a logged-in user change the password. The three fields are checked locally, then a request
 * carrying the login name, old password and new password is sent. The reply reaches the handler
 * under NET_MODIFY and goes to parserModifyPass, which reads Flag from the first Data element. A
 * Flag of "0" confirms the change and closes the screen. Any other Flag, or malformed JSON, shows
 * a failure toast and leaves the screen open.
 */
package com.belrarex.rolling.activity;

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

public class ModifyLoginPasswordActivity extends RBaseActivity {
	private static final int NET_MODIFY = 276;
	private EditText edOld, edNew, edNew2;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setLoading(false);
			switch (msg.what) {
			case NET_MODIFY:
				LogUtil.d("msg.obj===" + msg.obj);
				// Concatenating with an empty string turns a null obj into the text "null" rather
				// than throwing. The JSONObject constructor rejects that text, so the failure
				// toast is shown.
				parserModifyPass(msg.obj + "");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_login_pass);
		init();
	}

	private void init() {
		edOld = (EditText) findViewById(R.id.modify_login_pass_old_pass);
		edNew = (EditText) findViewById(R.id.modify_login_pass_new_pass);
		edNew2 = (EditText) findViewById(R.id.modify_login_pass_new_pass_2);
		findViewById(R.id.modify_login_pass_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestModifyPass();
					}
				});

		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void requestModifyPass() {
		// The login check comes first, so no field is checked without a user.
		if (RollingApplication.getLoginUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		} else {
			String oldpass = edOld.getText().toString();
			String newpass = edNew.getText().toString();
			String newpass2 = edNew2.getText().toString();
			// The checks run in order (old length, new length, match), and the first failure is
			// shown and stops the request. Example: an 8-character old password, with "abc123" and
			// "abc124" as the new ones, shows the mismatch toast.
			if (oldpass.length() < 6 || oldpass.length() > 16) {
				Toast.makeText(this, "请输入6位到16位字符的原密码", Toast.LENGTH_SHORT).show();
			} else {
				if (newpass.length() < 6 || newpass.length() > 16) {
					Toast.makeText(this, "请输入6位到16位字符的新密码", Toast.LENGTH_SHORT).show();
				} else {
					if (!newpass.equals(newpass2)) {
						Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
					} else {
						ArrayList<String> params = new ArrayList<String>();
						// The pipe-separated fields are the login name, the old password and the
						// new password.
						params.add("API|UserPasEdit|"
								+ RollingApplication.getLoginUser().getLoginName()
								+ "|" + oldpass + "|" + newpass);
						NetRequestUtil.getNetResult(params, handler,
								NET_MODIFY);
						setLoading(true);
					}
				}
			}

		}

	}

	private void parserModifyPass(String json) {
		try {

			JSONObject obj = new JSONObject(json);
			// Expects an object whose Data array holds an object with Flag. Flag is trimmed, so "
			// 0 " counts as success. A missing key or empty array throws JSONException, which is
			// caught below.
			String status = obj.getJSONArray("Data").getJSONObject(0)
					.getString("Flag").trim();
			if ("0".equals(status)) {
				Toast.makeText(this, "密码修改成功", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			// Malformed replies are handled the same way as a rejected change.
			e.printStackTrace();
			Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
		}
	}
}
