/*
 * Shows the logged-in user's tasks and lets a 预约中 task be started. requestTaskData runs on each
 * onResume and sends TaskList for the login name; the NET_LIST reply becomes rows through
 * parseRows and is bound to the list. Tapping a 预约中 row sends StartTask for its OrderNo, and the
 * NET_START reply shows the server's Info and reloads the list. Both replies share one handler and
 * are ignored once the view is gone.
 */
package com.belrarex.rolling.fragment;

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
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 任务: 已支付的预约中、洗衣中的任务;点预约中的任务启动洗衣机 */
public class TaskFragment extends Fragment {
	private static final int NET_LIST = 275;
	/**
	 * 276, one above NET_LIST, so the handler's switch can tell a start reply from a list reply.
	 */
	private static final int NET_START = NET_LIST + 1;

	private ListView lv;
	private TextView tvEmpty;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.d("msg.obj===" + msg.obj);
			if (getView() == null) {
				return;
			}
			switch (msg.what) {
			case NET_LIST:
				parserTaskList(msg.obj.toString());
				break;
			case NET_START:
				parserStartTask(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_task, container, false);
		lv = (ListView) view.findViewById(R.id.task_lv);
		tvEmpty = (TextView) view.findViewById(R.id.task_empty);
		lv.setEmptyView(tvEmpty);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows in any other state do nothing when tapped.
				if ("预约中".equals(mList.get(position).get("TaskState"))) {
					ArrayList<String> params = new ArrayList<String>();
					params.add("API|StartTask|" + mList.get(position).get("OrderNo"));
					// Start requests go through getNetDoResult, not getNetResult, and no loading
					// state is shown.
					NetRequestUtil.getNetDoResult(params, handler, NET_START);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		requestTaskData();
	}

	/** 加载当前用户的任务 */
	public void requestTaskData() {
		// Returns early without a view, since the steps below touch lv and tvEmpty.
		if (getView() == null) {
			return;
		}
		if (RollingApplication.getLoginUser() == null) {
			// When logged out, an empty list is bound so old tasks disappear, and the empty view
			// shows the login prompt.
			showTasks(new ArrayList<Map<String, String>>());
			tvEmpty.setText("请登录后查看任务");
		} else {
			tvEmpty.setText("加载中…");
			ArrayList<String> params = new ArrayList<String>();
			params.add("API|TaskList|" + RollingApplication.getLoginUser().getLoginName());
			NetRequestUtil.getNetResult(params, handler, NET_LIST);
		}
	}

	private void showTasks(List<Map<String, String>> tasks) {
		// mList is replaced together with the adapter, so click positions match the rows on
		// screen.
		mList = tasks;
		lv.setAdapter(new SimpleAdapter(getActivity(), mList, R.layout.item_task,
				new String[] { "OrderNo", "EquipmentCode", "EquipmentAdess", "OrderName", "TaskState" },
				new int[] { R.id.item_task_order, R.id.item_task_code, R.id.item_task_address, R.id.item_task_name,
						R.id.item_task_state }));
	}

	private void parserTaskList(String json) {
		try {
			showTasks(parseRows(json));
			tvEmpty.setText("暂无任务");
		} catch (Exception e) {
			tvEmpty.setText("网络不给力");
		}
	}

	/** 服务的返回{"Data":[{...},...]}的每一行 */
	static List<Map<String, String>> parseRows(String json) {
		// Every row value is read as a string, and a nested object or array in a row makes Gson
		// throw, which each caller catches; e.g. {"Data":[{"OrderNo":"1","TaskState":"预约中"}]}
		// gives one row map. NearFragment uses it too.
		Map<String, List<Map<String, String>>> res = new Gson().fromJson(json,
				new TypeToken<Map<String, List<Map<String, String>>>>() {
				}.getType());
		return res.get("Data");
	}

	private void parserStartTask(String json) {
		try {
			Toast.makeText(getActivity(), parseRows(json).get(0).get("Info"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
		}
		// Reloads even after a failed reply, so the list follows the server's current state.
		requestTaskData();
	}
}
