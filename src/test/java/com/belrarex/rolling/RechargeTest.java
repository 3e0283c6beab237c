/*
 * Tests topping up through WeChat and Alipay against the test server. Outcomes come from the
 * static fields PayTask.resultStatus and WXAPIFactory.payErrCode, set in resetStatics, under which
 * both payments end unpaid. Each test checks the screen's answer and the server's log line for the
 * order. The last test checks that the WeChat refresh broadcast registers the app's id.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrarex.rolling.activity.RechargeActivity;
import com.belrarex.rolling.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RechargeTest extends RollingTestBase {

	@Test
	public void topUpWithWeChatIsAnsweredUnpaid() throws Exception {
		login(PHONE, PASS);
		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		click(a, R.id.activity_recharge_sure);
		waitForToast("请输入充值金额");
		type(a, R.id.activity_recharge_money, "10");
		click(a, R.id.activity_recharge_sure);
		// The payment screen starts only after the server answers, so the test waits until an
		// activity has been started before taking it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		WXPayEntryActivity answer = next(a, WXPayEntryActivity.class);
		assertEquals("支付已取消", ((TextView) answer.findViewById(R.id.wxpay_entry_result)).getText().toString());
		waitForLog(Pattern.compile("PAY \\S+ WX 10.00 recharge " + PHONE + " unpaid"));
	}

	@Test
	public void topUpWithAlipayIsAnsweredUnpaid() throws Exception {
		login(PHONE, PASS);
		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		click(a, R.id.activity_recharge_type_zhifubao);
		type(a, R.id.activity_recharge_money, "20");
		click(a, R.id.activity_recharge_sure);
		waitForToast("支付失败");
		waitForLog(Pattern.compile("PAY \\S+ ALI 20.00 recharge " + PHONE + " unpaid"));
	}

	@Test
	public void registersTheAppWithWeChatOnItsBroadcast() throws Exception {
		// Sending WeChat's refresh broadcast should make the app register its id with
		// WXAPIFactory.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		waitFor(() -> "YOUR_WECHAT_APP_ID".equals(WXAPIFactory.registeredAppId));
	}
}
