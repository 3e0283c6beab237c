/*
 * Lists laundry machines near the device. init reads the last known location and sends a
 * NearEquipment request with longitude and latitude. The handler passes the NET_LIST reply to
 * TaskFragment.parseRows, and the rows are shown with a SimpleAdapter. Tapping a row opens
 * ResultActivity with that row's EquipmentCode and orderType "B". The empty view's text reports
 * loading, no results or a failed parse.
 */
package com.belrarex.rolling.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.activity.ResultActivity;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 附近: 按距离排列的洗衣机,点一台预约它 */
public class NearFragment extends Fragment {
	private static final int NET_LIST = 275;

	private ListView lv;
	private TextView tvEmpty;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.d("msg.obj===" + msg.obj);
			// Drops replies that arrive after the view is gone, since parsing touches lv and
			// tvEmpty.
			if (getView() != null && msg.what == NET_LIST) {
				parserNearList(msg.obj.toString());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_near, container, false);
		lv = (ListView) view.findViewById(R.id.near_lv);
		tvEmpty = (TextView) view.findViewById(R.id.near_empty);
		lv.setEmptyView(tvEmpty);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent it = new Intent(getActivity(), ResultActivity.class);
				// Reads mList, the same list the adapter was built from, so the position maps to
				// the tapped row.
				it.putExtra("result", mList.get(position).get("EquipmentCode"));
				it.putExtra("orderType", "B");
				startActivity(it);
			}
		});
		return view;
	}

	/** 用最近一次的位置加载附近的洗衣机 */
	public void init() {
		// Returns when onCreateView hasn't run yet, because without a view there is nothing to
		// fill.
		if (getView() == null) {
			return;
		}
		Location location = getLastLocation();
		ArrayList<String> params = new ArrayList<String>();
		// Without a location both fields are empty, giving "API|NearEquipment||"; e.g. longitude
		// 116.4 and latitude 39.9 give "API|NearEquipment|116.4|39.9".
		params.add("API|NearEquipment|" + (location == null ? "|" : location.getLongitude() + "|" + location.getLatitude()));
		NetRequestUtil.getNetResult(params, handler, NET_LIST);
		tvEmpty.setText("加载中…");
	}

	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are checked, in the order returned, and the first with a
			// cached fix wins; a SecurityException when location permission is missing yields
			// null.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			LogUtil.d("e===" + e.getMessage());
		}
		return null;
	}

	private void parserNearList(String json) {
		try {
			mList = TaskFragment.parseRows(json);
			for (Map<String, String> row : mList) {
				// The 米 suffix goes only on non-empty distances, so blank ones stay blank.
				if (!"".equals(row.get("Distance"))) {
					row.put("Distance", row.get("Distance") + "米");
				}
			}
			lv.setAdapter(new SimpleAdapter(getActivity(), mList, R.layout.item_near,
					new String[] { "EquipmentCode", "EquipmentAdess", "Distance" },
					new int[] { R.id.item_near_code, R.id.item_near_address, R.id.item_near_distance }));
			// Set after the adapter, so as the list's empty view it appears only when no rows came
			// back.
			tvEmpty.setText("附近没有洗衣机");
		} catch (Exception e) {
			tvEmpty.setText("网络不给力");
		}
	}
}
