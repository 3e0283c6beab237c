/*
 * Binds RefundRecordInfo2 rows to a ListView using item_refund_record. Each row shows the number,
 * the amount followed by RefundJETypeZ, the day, and a status text chosen from RefundType. Views
 * are recycled through convertView, and every field is rewritten for each row.
 */
package com.belrarex.rolling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.entity.RefundRecordInfo;

import java.util.List;

/** 退款记录的一行: 单号、金额、日期、状态 */
public class RefundRecordAdapter extends BaseAdapter {
	private Context context;
	private List<RefundRecordInfo.RefundRecordInfo2> list;

	public RefundRecordAdapter(Context context, List<RefundRecordInfo.RefundRecordInfo2> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_refund_record, parent, false);
		}
		RefundRecordInfo.RefundRecordInfo2 info = list.get(position);
		((TextView) convertView.findViewById(R.id.item_refund_record_no)).setText(info.getRefundNo());
		((TextView) convertView.findViewById(R.id.item_refund_record_money))
				.setText(info.getRefundMoney() + info.getRefundJETypeZ());
		((TextView) convertView.findViewById(R.id.item_refund_record_day)).setText(info.getRefundDay());
		String type = info.getRefundType();
		((TextView) convertView.findViewById(R.id.item_refund_record_state))
				.setText("B".equals(type) ? "已退款" : "C".equals(type) ? "未通过" : "审核中");
		return convertView;
	}
}
