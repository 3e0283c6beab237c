/*
 * Binds a list of GetPayMoneyInfo2 rows to a ListView. For each row it inflates item_getpay_money
 * and fills in the type, the amount with a 元 suffix, and the time. The list is held by reference,
 * so changes made to it appear after notifyDataSetChanged.
 */
package com.belrarex.rolling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.entity.GetPayMoneyInfo;

import java.util.List;

/** 收支明细的一行: 类型、金额、时间 */
public class GetPayMoneyAdapter extends BaseAdapter {
	private Context context;
	private List<GetPayMoneyInfo.GetPayMoneyInfo2> list;

	public GetPayMoneyAdapter(Context context, List<GetPayMoneyInfo.GetPayMoneyInfo2> list) {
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
		// The position doubles as the id, so ids don't stay with a row when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is and only a null convertView is inflated; every field
		// is overwritten below, so no text from an old row remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_getpay_money, parent, false);
		}
		GetPayMoneyInfo.GetPayMoneyInfo2 info = list.get(position);
		((TextView) convertView.findViewById(R.id.item_getpay_money_type)).setText(info.getOrderType());
		((TextView) convertView.findViewById(R.id.item_getpay_money_money)).setText(info.getOrderMoney() + "元");
		((TextView) convertView.findViewById(R.id.item_getpay_money_time)).setText(info.getOrderTime());
		return convertView;
	}
}
