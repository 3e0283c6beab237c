package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrarex.rolling.activity.MainActivity;
import com.belrarex.rolling.activity.ResultActivity;
import com.belrarex.rolling.activity.ResultActivity2;
import com.belrarex.rolling.activity.ResultActivity3;
import com.belrarex.rolling.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WashTest extends RollingTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** ResultActivity: waits for the four modes, picks one and creates the order. */
	private static ResultActivity2 pickAndOrder(ResultActivity r, int modeLayout) throws Exception {
		waitFor(() -> text(r, R.id.result_select_price_4).endsWith("积分"));
		click(r, modeLayout);
		click(r, R.id.activity_result_next);
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		return next(r, ResultActivity2.class);
	}

	private static ResultActivity2 order(String code) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("result", code)
				.putExtra("orderType", "A");
		return pickAndOrder(Robolectric.buildActivity(ResultActivity.class, it).setup().get(), R.id.result_select_layout_1);
	}

	/** Pays from balance or points behind the password panel. */
	private static void payWithPassword(ResultActivity2 p, int payType, String pass) throws Exception {
		click(p, payType);
		click(p, R.id.activity_result_2_next);
		assertEquals(View.VISIBLE, p.findViewById(R.id.activity_result_2_dialog_layout).getVisibility());
		type(p, R.id.activity_result_2_dialog_pass, pass);
		click(p, R.id.activity_result_2_dialog_sure);
	}

	/** The task tab's row of the order shown by ResultActivity3, once it has the given state. */
	private static Map<?, ?> waitForTask(MainActivity main, ResultActivity3 done, String state) throws Exception {
		ListView tasks = (ListView) main.findViewById(R.id.task_lv);
		String orderNo = text(done, R.id.activity_result_3_order).replace("任务号：", "");
		Map<?, ?>[] row = new Map<?, ?>[1];
		waitFor(() -> {
			for (int i = 0; i < tasks.getCount(); i++) {
				Map<?, ?> task = (Map<?, ?>) tasks.getItemAtPosition(i);
				if (orderNo.equals(task.get("OrderNo")) && state.equals(task.get("TaskState"))) {
					row[0] = task;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	@Test
	public void washesAtOnceWithATypedCodePaidFromBalanceThenShowsTheTask() throws Exception {
		login(PHONE, PASS);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		click(main, R.id.laundry_sure);
		waitForToast("请输入洗衣机编号");
		type(main, R.id.laundry_code, "W001");
		click(main, R.id.laundry_sure);
		ResultActivity2 p = pickAndOrder(next(main, ResultActivity.class), R.id.result_select_layout_2);
		assertEquals("快速洗  需支付：", text(p, R.id.activity_result_2_xyj_type));
		waitFor(() -> text(p, R.id.activity_result_2_money).startsWith("余额："));

		payWithPassword(p, R.id.activity_result_2_pay_type_yue, "000000");
		waitForToast("密码错误");
		assertEquals("3.00元", text(p, R.id.activity_result_2_dialog_money));
		type(p, R.id.activity_result_2_dialog_pass, PASS);
		click(p, R.id.activity_result_2_dialog_sure);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		ResultActivity3 done = next(p, ResultActivity3.class);
		assertTrue(text(done, R.id.activity_result_3_equiment).contains("设备将即刻启用"));

		click(done, R.id.activity_result_3_look_task);
		assertTrue(done.isFinishing());
		c.pause().resume();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main_vpager)).getCurrentItem());
		waitForTask(main, done, "洗衣中");
	}

	@Test
	public void reservesTheNearestWasherWithPointsAndStartsItFromTheTaskTab() throws Exception {
		login(PHONE, PASS);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4075);
		here.setLatitude(39.9187);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((TabWidget) main.findViewById(R.id.activity_main_tab)).getChildAt(2).performClick();
		ListView near = (ListView) main.findViewById(R.id.near_lv);
		waitFor(() -> near.getCount() == 3);
		Map<?, ?> nearest = (Map<?, ?>) near.getItemAtPosition(0);
		assertEquals("W002", nearest.get("EquipmentCode"));
		assertEquals("0米", nearest.get("Distance"));

		near.performItemClick(null, 0, 0);
		Intent reserve = shadowOf(main).peekNextStartedActivity();
		assertEquals("B", reserve.getStringExtra("orderType"));
		ResultActivity2 p = pickAndOrder(next(main, ResultActivity.class), R.id.result_select_layout_1);
		payWithPassword(p, R.id.activity_result_2_pay_type_jifen, PASS);
		assertEquals("40积分", text(p, R.id.activity_result_2_dialog_money));
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		ResultActivity3 done = next(p, ResultActivity3.class);
		assertTrue(text(done, R.id.activity_result_3_equiment).startsWith("您已成功预订W002"));

		click(done, R.id.activity_result_3_look_task);
		c.pause().resume();
		Map<?, ?> task = waitForTask(main, done, "预约中");
		ListView tasks = (ListView) main.findViewById(R.id.task_lv);
		for (int i = 0; i < tasks.getCount(); i++) {
			if (tasks.getItemAtPosition(i) == task) {
				tasks.performItemClick(null, i, i);
			}
		}
		waitForToast("启动成功");
		waitForTask(main, done, "洗衣中");
	}

	@Test
	public void refusesAnUnknownWasherAndAPaymentAboveTheBalance() throws Exception {
		register("13900000004", "abc123");
		login("13900000004", "abc123");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("result", "W999")
				.putExtra("orderType", "A");
		ResultActivity r = Robolectric.buildActivity(ResultActivity.class, it).setup().get();
		waitForToast("未找到该洗衣机");
		assertTrue(r.isFinishing());

		payWithPassword(order("W001"), R.id.activity_result_2_pay_type_yue, "abc123");
		waitForToast("余额不足");
	}

	@Test
	public void alipayAndWeChatAreAnsweredUnpaidAndTheirPaidAnswersEndThePayment() throws Exception {
		login(PHONE, PASS);
		ResultActivity2 p = order("W003");
		click(p, R.id.activity_result_2_pay_type_zhifubao);
		click(p, R.id.activity_result_2_next);
		waitForToast("支付失败");
		PayTask.resultStatus = "9000";
		click(p, R.id.activity_result_2_next);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		next(p, ResultActivity3.class);

		click(p, R.id.activity_result_2_pay_type_weixin);
		click(p, R.id.activity_result_2_next);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals("支付已取消", text(next(p, WXPayEntryActivity.class), R.id.wxpay_entry_result));

		WXAPIFactory.payErrCode = 0;
		click(p, R.id.activity_result_2_next);
		assertEquals("支付成功", text(next(p, WXPayEntryActivity.class), R.id.wxpay_entry_result));
		assertTrue(p.isFinishing());
	}
}
