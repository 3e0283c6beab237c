/*
 * Tests the money screens after logging in as PHONE: the movements list with its totals, paging
 * and pull to refresh; the refund records and their detail screens; and applying for a refund.
 * Lists are XListViews, so row counts subtract the header and footer, and adapter positions of
 * data rows start at 1. Expected totals and record numbers are what the server holds for that
 * account.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrarex.rolling.activity.ApplyRefundActivity;
import com.belrarex.rolling.activity.GetPayMoneyDetail;
import com.belrarex.rolling.activity.RefundRecordActivity;
import com.belrarex.rolling.activity.RefundRecordDetailActivity;
import com.belrarex.rolling.entity.RefundRecordInfo;
import com.belrarex.rolling.view.pull.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MoneyTest extends RollingTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** rows of the list, without its header and footer */
	private static int rows(XListView lv) {
		// getCount includes XListView's header and footer, hence minus 2; for example, 10 loaded
		// rows give a count of 12.
		return lv.getCount() - 2;
	}

	private static void pull(XListView lv) {
		long t = SystemClock.uptimeMillis();
		// Down at y=10 and up at y=300 is a 290 px pull, above XListView's 120 px threshold, so a
		// refresh starts while the list is at the top.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	@Test
	public void moneyMovementsShowTheTotalsAndPageToTheEnd() throws Exception {
		login(PHONE, PASS);
		GetPayMoneyDetail a = Robolectric.buildActivity(GetPayMoneyDetail.class).setup().get();
		XListView lv = (XListView) a.findViewById(R.id.getpay_money_lv);
		waitFor(() -> rows(lv) == 10);
		assertEquals("70.00", text(a, R.id.getpay_money_1));
		assertEquals("8.00", text(a, R.id.getpay_money_3));
		// The adapter's footer view is XListView's wrapping LinearLayout, so its first child is
		// the clickable footer text.
		View footer = ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
		footer.performClick();
		// The first page holds 10 rows, and a footer click asks for more.
		waitFor(() -> rows(lv) > 10);
		int all = rows(lv);
		footer.performClick();
		// A click after everything is loaded only shows a toast and adds no rows.
		waitForToast("已全部加载");
		assertEquals(all, rows(lv));

		pull(lv);
		long t = SystemClock.uptimeMillis();
		// A tap on a row while the refresh is pending must not disturb it. The refresh then brings
		// the list back to the first page of 10 rows.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0)); // a row, while it refreshes
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 200, 0));
		waitFor(() -> rows(lv) == 10);
	}

	@Test
	public void refundRecordsOpenTheirDetailInEachState() throws Exception {
		login(PHONE, PASS);
		RefundRecordActivity a = Robolectric.buildActivity(RefundRecordActivity.class).setup().get();
		XListView lv = (XListView) a.findViewById(R.id.refund_record_lv);
		waitFor(() -> rows(lv) >= 3);
		ListAdapter adapter = lv.getAdapter();
		// Data rows start at position 1 because position 0 is the header.
		for (int position = 1; position <= rows(lv); position++) {
			String no = ((RefundRecordInfo.RefundRecordInfo2) adapter.getItem(position)).getRefundNo();
			// Only the three known record numbers are checked; any other records, such as ones
			// added by other tests, are skipped.
			if (!no.matches("TK000[123]")) {
				continue;
			}
			// The click starts the detail activity, which next() then builds from the started
			// intent and checks.
			lv.performItemClick(null, position, position);
			RefundRecordDetailActivity d = next(a, RefundRecordDetailActivity.class);
			assertEquals(no, text(d, R.id.refund_record_detail_order));
			View doLayout = d.findViewById(R.id.refund_record_detail_do_layout);
			if (no.equals("TK0001")) {
				assertEquals("8.00元", text(d, R.id.refund_record_detail_money));
				assertEquals("退款已经到账", text(d, R.id.refund_record_detail_result));
			} else if (no.equals("TK0002")) {
				assertEquals("退款失败", text(d, R.id.refund_record_detail_result));
				assertTrue(text(d, R.id.refund_record_detail_result_time).contains("余额中含赠送金额"));
			} else {
				// TK0003 must show no actions layout.
				assertEquals(View.GONE, doLayout.getVisibility());
			}
		}
	}

	@Test
	public void appliesForARefundNotAboveTheBalance() throws Exception {
		login(PHONE, PASS);
		RefundRecordActivity records = Robolectric.buildActivity(RefundRecordActivity.class).setup().get();
		click(records, R.id.title_new);
		ApplyRefundActivity a = next(records, ApplyRefundActivity.class);
		// 1000 is refused as above the balance; 1.5 is then accepted.
		type(a, R.id.apply_refund_money, "1000");
		type(a, R.id.apply_refund_reason, "不用了");
		click(a, R.id.apply_refund_sure);
		waitForToast("退款金额不能大于余额");
		type(a, R.id.apply_refund_money, "1.5");
		click(a, R.id.apply_refund_sure);
		waitFor(a::isFinishing);
		assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
		RefundRecordActivity reloaded = next(a, RefundRecordActivity.class);
		XListView lv = (XListView) reloaded.findViewById(R.id.refund_record_lv);
		waitFor(() -> rows(lv) >= 4);
		// The newest record comes first at position 1, its amount written with two decimals and
		// its type A.
		RefundRecordInfo.RefundRecordInfo2 newest = (RefundRecordInfo.RefundRecordInfo2) lv.getAdapter().getItem(1);
		assertEquals("1.50", newest.getRefundMoney());
		assertEquals("A", newest.getRefundType());
	}
}
