/*
 * Exercises login, registration and password reset through their activities against the test
 * server. SMS codes are read from the server's log with waitForLog. Each step types into fields,
 * clicks, then waits for the toast or state the answer produces, since answers arrive on other
 * threads. The restore check clears the static login state and reruns RollingApplication.onCreate,
 * so any user found afterwards comes from persisted data.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrarex.rolling.activity.ForgetPassActivity;
import com.belrarex.rolling.activity.LoginActivity;
import com.belrarex.rolling.activity.RegisterActivity;
import com.belrarex.rolling.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends RollingTestBase {

	@Test
	public void checksTheFormLogsInAndRestoresTheLoginWhenTheAppStartsAgain() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Ten digits, one short of a mobile number, get the user-name toast.
		type(a, R.id.login_user_name, "1380013800");
		click(a, R.id.login_sure);
		waitForToast("您输入正确的用户名");
		type(a, R.id.login_user_name, PHONE);
		// A five-character password gets a different toast from the six-character wrong one below,
		// which is refused as wrong credentials.
		type(a, R.id.login_user_pass, "12345");
		click(a, R.id.login_sure);
		waitForToast("您输入的密码不正确，请从新输入密码");
		type(a, R.id.login_user_pass, "654321");
		click(a, R.id.login_sure);
		waitForToast("用户名或密码错误");
		// A refused login must leave no user set.
		assertNull(RollingApplication.getLoginUser());

		type(a, R.id.login_user_pass, PASS);
		click(a, R.id.login_sure);
		waitFor(a::isFinishing);
		assertEquals("张三", RollingApplication.getLoginUser().getChinaName());
		assertEquals(PHONE, SharedPreferencesUtil.getUserName());

		// Clearing the user and the SharedPreferencesUtil statics leaves only what was stored, so
		// onCreate must rebuild the login from storage.
		RollingApplication.setUser(null);
		resetStatics();
		((RollingApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(PHONE, RollingApplication.getLoginUser().getLoginName());
		// A newly built LoginActivity must fill in the saved password.
		assertEquals(PASS, ((android.widget.EditText) Robolectric.buildActivity(LoginActivity.class).setup().get()
				.findViewById(R.id.login_user_pass)).getText().toString());
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_user_name, "139000000");
		// A nine-digit name is refused before any code is sent.
		click(a, R.id.register_code_btn);
		waitForToast("用户名格式必须为手机号码，请再次确认");
		type(a, R.id.register_user_name, "13900000001");
		click(a, R.id.register_code_btn);
		waitForToast("验证码已发送");
		// The code is taken from the server's log, the way a user reads the SMS; group 1 holds the
		// six digits.
		String code = waitForLog(java.util.regex.Pattern.compile("SMS 13900000001 验证码为(\\d{6})")).group(1);
		// After a code is sent, the button's text switches to a waiting label.
		assertTrue(((android.widget.TextView) a.findViewById(R.id.register_code_btn)).getText().toString().startsWith("等待 "));

		type(a, R.id.register_user_cn_name, "李四");
		type(a, R.id.register_user_pass, "abc123");
		type(a, R.id.register_user_pass_2, "abc124");
		type(a, R.id.register_code_text, code);
		click(a, R.id.register_sure);
		waitForToast("两次输入的密码不一致");
		type(a, R.id.register_user_pass_2, "abc123");
		// Once the passwords match, appending a digit makes the code wrong and gets its own toast.
		type(a, R.id.register_code_text, code + "0");
		click(a, R.id.register_sure);
		waitForToast("验证码对应的账号输入错误");
		type(a, R.id.register_code_text, code);
		click(a, R.id.register_sure);
		waitFor(() -> a.findViewById(R.id.register_result_layout).isShown());
		assertEquals("李四,欢迎您使用滚动吧",
				((android.widget.TextView) a.findViewById(R.id.register_result_name)).getText().toString());
		assertEquals("13900000001", RollingApplication.getLoginUser().getLoginName());
	}

	@Test
	public void resetsAForgottenPasswordWithTheSmsCode() throws Exception {
		// The account is created through the service directly, so this test does not depend on the
		// registration screen.
		register("13900000002", "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forgot_pass);
		ForgetPassActivity a = next(login, ForgetPassActivity.class);
		type(a, R.id.forget_pass_phone, "13900000002");
		click(a, R.id.forget_pass_code_btn);
		waitForToast("验证码已发送");
		String code = waitForLog(java.util.regex.Pattern.compile("SMS 13900000002 验证码为(\\d{6})")).group(1);
		type(a, R.id.forget_pass_code_text, code);
		type(a, R.id.forget_pass_new_pass, "xyz789");
		type(a, R.id.forget_pass_new_pass_2, "xyz780");
		click(a, R.id.forget_pass_sure);
		waitForToast("两次输入的密码不一致");
		type(a, R.id.forget_pass_new_pass_2, "xyz789");
		click(a, R.id.forget_pass_sure);
		waitFor(a::isFinishing);
		// Logging in with the new password shows the reset took effect; login() waits until a user
		// is set.
		login("13900000002", "xyz789");
	}
}
