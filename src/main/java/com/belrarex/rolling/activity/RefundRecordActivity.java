/*
 * Lists the logged-in user's refund records ten per page in a pull-to-refresh list, and opens a
 * detail screen on tap. requestRefundRecordList asks for curPage. handler stops the indicators,
 * hides loading and passes the reply to parserRefundRecordList, which appends rows to mlist and
 * reads totalPage from the first row. Refresh clears mlist and starts again at page 1; load-more
 * advances curPage until it passes totalPage. mlist backs the adapter, so it is changed in place
 * and the adapter is notified rather than replaced.
 */
package com.belrarex.rolling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.adapter.RefundRecordAdapter;
import com.belrarex.rolling.entity.RefundRecordInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.view.pull.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款记录
 */
public class RefundRecordActivity extends RBaseActivity {

	private XListView lv;
	private RefundRecordAdapter mAdapter;
	private List<RefundRecordInfo.RefundRecordInfo2> mlist = new ArrayList<RefundRecordInfo.RefundRecordInfo2>();
	/**
	 * 1-based page index sent to the server. totalPage stays 1 until a reply supplies PageTotal.
	 */
	private int curPage = 1;
	private int totalPage = 1;
	private static final int NET_LIST = 0x113;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply before parsing, so the pull header and footer stop even when
			// parsing fails.
			onLoad();
			switch (msg.what) {
			case NET_LIST:
				setLoading(false);
				LogUtil.d("msg.obj===" + msg.obj);
				parserRefundRecordList(msg.obj.toString());
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_record);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(RollingApplication.getLoginUser() == null){
					Toast.makeText(RefundRecordActivity.this, "请登录", Toast.LENGTH_SHORT).show();
				}else{
					Intent itA = new Intent(RefundRecordActivity.this,ApplyRefundActivity.class);
					startActivity(itA);
				}
			}
		});
		lv = (XListView) findViewById(R.id.refund_record_lv);
		lv.setPullLoadEnable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d("position===" + position);
				Intent it = new Intent(RefundRecordActivity.this,RefundRecordDetailActivity.class);
				// List positions are one ahead of mlist indexes, so position 1 opens mlist.get(0).
				it.putExtra("refund", mlist.get(position - 1));
				startActivity(it);
			}
		});
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (RollingApplication.getLoginUser() != null) {
					// Clearing and notifying before the request means no old rows stay on screen
					// while page 1 loads.
					mlist.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					curPage = 1;
					requestRefundRecordList();
				}
			}
			@Override
			public void onLoadMore() {
				if (RollingApplication.getLoginUser() != null) {
					// curPage is advanced before the check. With totalPage 3 and curPage 3, the
					// next pull makes it 4, stops the footer and shows the all-loaded toast
					// without a request.
					curPage++;
					if (curPage > totalPage) {
						onLoad();
						Toast.makeText(RefundRecordActivity.this, "已全部加载", Toast.LENGTH_SHORT).show();
					} else {
						requestRefundRecordList();
					}
				}
			}
		});
		if (RollingApplication.getLoginUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		}else{
			requestRefundRecordList();
		}
	}
	
	private void onLoad(){
		lv.stopRefresh();
		lv.stopLoadMore();
	}
	
	/**
	 * 获取退款记录列表
	 */
	private void requestRefundRecordList(){
		ArrayList<String> list = new ArrayList<String>();
		// Fields are login name, page number and page size, so page 2 ends in "|2|10".
		list.add("API|RefundRecordList|" 
					+ RollingApplication.getLoginUser().getLoginName() 
					+ '|'
					+ curPage + "|10");
		NetRequestUtil.getNetResult(list, handler, NET_LIST);
		setLoading(true);
	}
	/**
	 * 获取退款list的之后,解析并展示数据
	 * @param json
	 */
	private void parserRefundRecordList(String json) {
		try {
			TypeToken<RefundRecordInfo> token = new TypeToken<RefundRecordInfo>() {};
			RefundRecordInfo res = new Gson().fromJson(json, token.getType());
			if(res == null){
				Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
			}else{
				if(res.getData() == null || res.getData().size() < 1){
					Toast.makeText(this, "没有查到明细", Toast.LENGTH_SHORT).show();
				}else{
					// A page with fewer than 10 rows counts as the last page and turns off
					// load-more.
					if(res.getData().size() < 10){
						lv.setPullLoadEnable(false);
					}else{
						lv.setPullLoadEnable(true);
					}
					mlist.addAll(res.getData());
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		} finally{
			// Runs on success and on failure. totalPage comes from the first row's PageTotal, and
			// Integer.valueOf throws if that value is not numeric.
			if(mlist.size()>0){
				totalPage = Integer.valueOf(mlist.get(0).getPageTotal());
			}
			// The adapter is created on the first reply only, wrapping mlist. Load-more is turned
			// off if that first page is already the last one. Later replies only notify the
			// adapter.
			if(mAdapter == null){
				mAdapter = new RefundRecordAdapter(this,mlist);
				lv.setAdapter(mAdapter);
				if(totalPage == curPage){
					lv.setPullLoadEnable(false);
				}
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
