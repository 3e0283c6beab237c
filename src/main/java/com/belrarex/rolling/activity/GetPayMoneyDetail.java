/*
 * Shows the logged-in user's finance records as a paged list, with four totals read from the first
 * record. requestGetPayMoney sends a pipe-separated request for the current page. NetRequestUtil
 * hands the reply to the handler under NET_LIST, which stops the pull indicators, clears the
 * loading state and passes the text to parserGetPayMoney. The parser appends rows to mlist, which
 * the adapter shares, refreshes the totals and reads totalPage from the first row. Pull-to-refresh
 * clears the list and restarts at page 1, while load-more moves curPage forward until it passes
 * totalPage.
 */
package com.belrarex.rolling.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.adapter.GetPayMoneyAdapter;
import com.belrarex.rolling.entity.GetPayMoneyInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.view.pull.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GetPayMoneyDetail extends RBaseActivity {
	/**
	 * Message code that links the request sent in requestGetPayMoney to its case in the handler.
	 */
	private static final int NET_LIST = 275;

	private XListView lv;
	private TextView tvCharge, tvPay, tvRefund, tvRemain;

	private GetPayMoneyAdapter mAdapter;
	/**
	 * Holds the rows of every page loaded so far. The adapter is built on this same list object,
	 * so it is only changed in place with clear and addAll.
	 */
	private List<GetPayMoneyInfo.GetPayMoneyInfo2> mlist = new ArrayList<GetPayMoneyInfo.GetPayMoneyInfo2>();

	/**
	 * The 1-based page number sent with the next request.
	 */
	private int curPage = 1;
	/**
	 * Stays 1 until a reply holds at least one row.
	 */
	private int totalPage = 1;

	/**
	 * The handler is created with the activity on the main thread, so replies are handled there
	 * and may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, so both pull indicators stop whatever the reply holds.
			onLoad();
			switch (msg.what) {
			case NET_LIST:
				setLoading(false);
				LogUtil.d("msg.obj===" + msg.obj);
				parserGetPayMoney(msg.obj.toString());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpay_money_detail);
		initView();
	}

	private void initView() {
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvCharge = (TextView) findViewById(R.id.getpay_money_1);
		tvPay = (TextView) findViewById(R.id.getpay_money_2);
		tvRefund = (TextView) findViewById(R.id.getpay_money_3);
		tvRemain = (TextView) findViewById(R.id.getpay_money_4);

		lv = (XListView) findViewById(R.id.getpay_money_lv);

		// Load-more starts enabled, and the first page's reply decides whether it stays on.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (RollingApplication.getLoginUser() == null) {

				} else {
					// Old rows are cleared and shown as gone before the request, so page 1 is not
					// appended after stale data.
					mlist.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					curPage = 1;
					requestGetPayMoney();
				}
			}

			@Override
			public void onLoadMore() {
				if (RollingApplication.getLoginUser() == null) {

				} else {
					// Example: with totalPage 3, the third load-more moves curPage to 4, so no
					// request is sent; the indicators stop and a toast is shown instead.
					curPage++;
					if (curPage > totalPage) {
						onLoad();
						Toast.makeText(GetPayMoneyDetail.this, "已全部加载", Toast.LENGTH_SHORT)
								.show();
					} else {
						requestGetPayMoney();
					}
				}
			}
		});

		// Without a logged-in user no request is sent, so no adapter is set and the list stays
		// empty.
		if (RollingApplication.getLoginUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		} else {
			requestGetPayMoney();
		}
	}

	/**
	 * All four totals come from the row at index 0, which is the first row of page 1 once that
	 * page has loaded.
	 */
	private void updateMoney() {
		if (mlist != null && mlist.size() > 0) {
			tvCharge.setText(mlist.get(0).getCZJE());
			tvPay.setText(mlist.get(0).getXFJE());
			tvRefund.setText(mlist.get(0).getTKJE());
			tvRemain.setText(mlist.get(0).getYE());
		}
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	private void requestGetPayMoney() {
		ArrayList<String> params = new ArrayList<String>();
		// Fields after the command name are the user ID, the current page and a fixed 10. This
		// needs a logged-in user, which every caller checks first.
		params.add("API|financeDetail|" + RollingApplication.getLoginUser().getUserID() + "|" + curPage + "|" + 10);
		NetRequestUtil.getNetResult(params, handler, NET_LIST);
		// The handler clears the loading state when the reply arrives.
		setLoading(true);
	}

	private void parserGetPayMoney(String json) {
		try {
			TypeToken<GetPayMoneyInfo> token = new TypeToken<GetPayMoneyInfo>() {
			};
			GetPayMoneyInfo res = new Gson().fromJson(json, token.getType());
			if (res == null) {
				Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
			} else {
				if (res.getData() == null || res.getData().size() < 1) {
					Toast.makeText(this, "没有查到明细", Toast.LENGTH_SHORT).show();
				} else {
					// 如果数据只有一个，并且这个数据订单金额为空则说明未查询到对应数据
					if (res.getData().size() == 1) {
						// A single row whose order amount is not the empty string is still added,
						// and that includes a null amount.
						if (!"".equals(res.getData().get(0).getOrderMoney())) {
							mlist.addAll(res.getData());
							updateMoney();
						}
					} else {
						mlist.addAll(res.getData());
						updateMoney();
					}

				}
			}

		} catch (Exception e) {
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		} finally {
			// The finally block runs on success, on an empty reply and on a parse failure. If
			// mlist is still empty, totalPage keeps its last value. PageTotal must hold a decimal
			// integer.
			if (mlist.size()>0) {
				totalPage = Integer.valueOf(mlist.get(0).getPageTotal());
			}
			// This only runs for the first page. Example: totalPage 1 turns load-more off, while
			// totalPage 4 leaves it on.
			if (curPage == 1) {
				lv.setPullLoadEnable(totalPage != curPage);
			}
			// The adapter is made on the first reply, even an empty one, and later replies only
			// notify it.
			if (mAdapter == null) {
				mAdapter = new GetPayMoneyAdapter(this, mlist);
				lv.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
