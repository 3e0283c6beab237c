/*
 * Shows the user's name, or "未登录", and switches the login and logout entries depending on whether
 * RollingApplication has a current user. It refreshes on every onResume, so coming back from the
 * login or logout screens updates the view. Each menu item opens its activity; logout clears the
 * in-memory user and the saved login JSON before opening LoginExitActivity.
 */
package com.belrarex.rolling.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.activity.GetPayMoneyDetail;
import com.belrarex.rolling.activity.LoginActivity;
import com.belrarex.rolling.activity.LoginExitActivity;
import com.belrarex.rolling.activity.PersonInformation;
import com.belrarex.rolling.activity.RechargeActivity;
import com.belrarex.rolling.activity.RefundRecordActivity;
import com.belrarex.rolling.activity.RegisterActivity;
import com.belrarex.rolling.entity.UserInfo;
import com.belrarex.rolling.util.SharedPreferencesUtil;

/** 我: 登录注册、个人信息、充值、收支明细、退款记录、退出登录 */
public class MyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Every id here must exist in fragment_my: findViewById returns null for a missing one, and
	 * setOnClickListener would then throw.
	 */
	private static final int[] ITEMS = { R.id.my_login, R.id.my_register, R.id.my_person_info, R.id.my_recharge,
			R.id.my_money_detail, R.id.my_refund_record, R.id.my_logout };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		for (int id : ITEMS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		UserInfo.UserInfo2 user = RollingApplication.getLoginUser();
		// Relies on the view existing, which holds in onResume and in the click handler.
		View view = getView();
		((TextView) view.findViewById(R.id.my_name)).setText(user == null ? "未登录" : user.getChinaName());
		view.findViewById(R.id.my_login_layout).setVisibility(user == null ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.my_logout).setVisibility(user == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_login:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.my_register:
			startActivity(new Intent(getActivity(), RegisterActivity.class));
			break;
		case R.id.my_person_info:
			startActivity(new Intent(getActivity(), PersonInformation.class));
			break;
		case R.id.my_recharge:
			startActivity(new Intent(getActivity(), RechargeActivity.class));
			break;
		case R.id.my_money_detail:
			startActivity(new Intent(getActivity(), GetPayMoneyDetail.class));
			break;
		case R.id.my_refund_record:
			startActivity(new Intent(getActivity(), RefundRecordActivity.class));
			break;
		case R.id.my_logout:
			RollingApplication.setUser(null);
			// Clearing the saved JSON means restoreUser finds no login on the next start; without
			// it the old user would return.
			SharedPreferencesUtil.saveLoginJson("");
			startActivity(new Intent(getActivity(), LoginExitActivity.class));
			// Updates the name and the login and logout visibility at once.
			refresh();
			break;
		}
	}
}
