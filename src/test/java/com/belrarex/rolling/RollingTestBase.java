/*
 * Base for the Robolectric tests. A static initializer starts the test server once as a separate
 * java process, waits for its log to name a port, and points the app at it through system
 * properties. Helpers drive activities (type, click, next) and run the main looper until server
 * answers arrive (waitFor). They also read the server log for SMS codes and other records
 * (waitForLog) and create or log into accounts. resetStatics runs after every test to clear cached
 * preferences and payment outcomes, so tests don't see each other's state.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.belrarex.rolling.activity.LoginActivity;
import com.belrarex.rolling.entity.Constant;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.util.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Robolectric does, against one stand-in server (stubs/server) for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class RollingTestBase {
	/**
	 * The account the server already knows. Tests that change a password register their own
	 * account instead.
	 */
	protected static final String PHONE = "13800138000", PASS = "123456";
	/** the server's log: its first line names the port, then one line a sent SMS */
	protected static final File SERVER_LOG = new File("target/server.log");
	/** the file that the server offers as version 2 of the app */
	protected static final File UPDATE_FILE = new File("target/rolling-2.apk");

	static {
		try {
			startServer();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void startServer() throws Exception {
		// If a service URL is already set, by an earlier load of this class in the JVM or from
		// outside, a server exists and none is started.
		if (System.getProperty("rolling.service.url") != null) {
			return;
		}
		Files.write(UPDATE_FILE.toPath(), "not a signed package".getBytes("UTF-8"));
		String java = System.getProperty("java.home") + "/bin/java";
		// Port 0 lets the server take any free port, which it then writes to its log. 2 is the
		// version it offers, and the last argument is the file it serves.
		final Process server = new ProcessBuilder(java, "stubs/server/RollingServer.java", "0", "2", UPDATE_FILE.getPath())
				.redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
		// Destroys the server process when the JVM exits, since nothing else stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// The base URL is built only after the port line appears. The server's errors go to the
		// same log because the error stream is merged.
		MatchResult m = waitForLog(Pattern.compile("listening on (\\d+)"));
		String base = "http://127.0.0.1:" + m.group(1) + "/webservice/";
		System.setProperty("rolling.service.url", base + "WebService.asmx");
		System.setProperty("rolling.upload.url", base + "webservice.asmx");
	}

	/** Waits for a line of the server's log, as a user waits for an SMS. */
	protected static MatchResult waitForLog(Pattern pattern) throws Exception {
		// Polls 600 times at 50 ms, about 30 s. The whole log is reread each round and the last
		// match wins, so a code sent twice yields the newest one.
		for (int i = 0; i < 600; i++) {
			MatchResult last = null;
			if (SERVER_LOG.exists()) {
				Matcher m = pattern.matcher(new String(Files.readAllBytes(SERVER_LOG.toPath()), "UTF-8"));
				while (m.find()) {
					last = m.toMatchResult();
				}
			}
			if (last != null) {
				return last;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not in the server's log: " + pattern);
	}

	@After
	public void resetStatics() throws Exception {
		// Setting these SharedPreferencesUtil fields to null makes the next test read preferences
		// afresh instead of reusing another test's values.
		for (String name : new String[] { "mySharedPreferences", "userName", "passWordL", "loginJson" }) {
			Field f = SharedPreferencesUtil.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Constant.skipFlag = false;
		PayTask.resultStatus = "6001";
		WXAPIFactory.payErrCode = BaseResp.ERR_USER_CANCEL;
	}

	/** Runs the main looper until the condition holds: answers come from the server on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s. Answers are
		// posted from other threads and their handlers only run when the looper is idled.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// After the last round, the condition is checked once more as an assertion, so a timeout
		// fails the test.
		assertTrue("timed out", condition.call());
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started intent targets exactly the expected class. The intent is
		// consumed, so each started activity can be taken only once.
		assertTrue("started " + it, it != null && expected.getName().equals(it.getComponent().getClassName()));
		// Building from the intent passes its extras to the new activity.
		return Robolectric.buildActivity(expected, it).setup().get();
	}

	/** Sends one command through NetRequestUtil and gives the answer. */
	protected static String call(String command) throws Exception {
		final String[] answer = new String[1];
		ArrayList<String> params = new ArrayList<String>();
		params.add(command);
		NetRequestUtil.getNetResult(params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = (String) msg.obj;
			}
		}, 1);
		// waitFor is needed because the handler only runs when the main looper is idled.
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** A new account with no money, as a test's own setup. */
	protected static void register(String phone, String pass) throws Exception {
		// The answer must carry Flag 0 for the registration to count as made.
		assertTrue(call("API|UserRegister|" + phone + "|王五|1|" + pass + "|" + pass + "|android|||").contains("\"Flag\":\"0\""));
	}

	/** Logs in through LoginActivity. */
	protected static void login(String phone, String pass) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_user_name, phone);
		type(a, R.id.login_user_pass, pass);
		click(a, R.id.login_sure);
		// Returns as soon as any user is set, so a caller wanting a fresh login must clear the old
		// user first.
		waitFor(() -> RollingApplication.getLoginUser() != null);
	}
}
