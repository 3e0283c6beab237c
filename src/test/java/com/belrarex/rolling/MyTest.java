/*
 * Walks the fourth tab of MainActivity from logged out to logged in and back out. While logged
 * out, the tab shows the login entry, hides logout and tells the task page to ask for login. After
 * login, each entry opens its own activity. Logout clears the user and the stored login JSON and
 * shows the logged-out name.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belrarex.rolling.activity.GetPayMoneyDetail;
import com.belrarex.rolling.activity.LoginActivity;
import com.belrarex.rolling.activity.LoginExitActivity;
import com.belrarex.rolling.activity.MainActivity;
import com.belrarex.rolling.activity.PersonInformation;
import com.belrarex.rolling.activity.RechargeActivity;
import com.belrarex.rolling.activity.RefundRecordActivity;
import com.belrarex.rolling.activity.RegisterActivity;
import com.belrarex.rolling.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyTest extends RollingTestBase {

	@Test
	public void offersLoginWhenLoggedOutOpensEachItemAndLogsOut() throws Exception {
		// The controller is kept so the activity can be paused and resumed after login.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((TabWidget) main.findViewById(R.id.activity_main_tab)).getChildAt(3).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.my_logout).getVisibility());
		assertEquals("请登录后查看任务", ((TextView) main.findViewById(R.id.task_empty)).getText().toString());
		click(main, R.id.my_register);
		next(main, RegisterActivity.class);
		click(main, R.id.my_login);
		next(main, LoginActivity.class);

		login(PHONE, PASS);
		// Login happens in a separate activity, so pausing and resuming makes this screen show the
		// new user.
		c.pause().resume();
		assertEquals("张三", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.my_login_layout).getVisibility());
		click(main, R.id.my_person_info);
		next(main, PersonInformation.class);
		click(main, R.id.my_recharge);
		next(main, RechargeActivity.class);
		click(main, R.id.my_money_detail);
		next(main, GetPayMoneyDetail.class);
		click(main, R.id.my_refund_record);
		next(main, RefundRecordActivity.class);

		click(main, R.id.my_logout);
		// next() also checks that logout started LoginExitActivity.
		next(main, LoginExitActivity.class);
		assertNull(RollingApplication.getLoginUser());
		assertEquals("", SharedPreferencesUtil.getLoginJson());
		assertEquals("未登录", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
	}
}
