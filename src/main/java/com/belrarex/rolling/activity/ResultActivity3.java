/*
 * Shows the confirmation after payment, built from the info, result and orderType extras that
 * ResultActivity2 puts in its intent. The notice text depends on orderType: "B" gives the
 * reservation notice with its 20-minute expiry, and any other value gives the immediate-start
 * notice. Both buttons close the screen; the task button first sets Constant.skipFlag.
 */
package com.belrarex.rolling.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.entity.Constant;
import com.belrarex.rolling.entity.LaundryPriceInfo;

public class ResultActivity3 extends RBaseActivity implements View.OnClickListener{

	private static final int NET_LIST = 275;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_3);
		initView();
		init();
	}

	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(this);
	
		findViewById(R.id.activity_result_3_look_task).setOnClickListener(this);
	}
	
	private void init(){
		// The info extra is required for every label. The result extra is the order code, shown as
		// the task number.
		LaundryPriceInfo.LaundryPriceInfo2 info = (LaundryPriceInfo.LaundryPriceInfo2) this.getIntent().getSerializableExtra("info");
		String result = this.getIntent().getStringExtra("result");
		String orderType = this.getIntent().getStringExtra("orderType");
		((TextView)findViewById(R.id.activity_result_3_code)).setText("编号：" + info.getEquipmentCode());
		((TextView)findViewById(R.id.activity_result_3_address)).setText("地址：" + info.getEquipmentAdess());
		((TextView)findViewById(R.id.activity_result_3_type)).setText("类型：" + info.getOrderName());
		((TextView)findViewById(R.id.activity_result_3_order)).setText("任务号：" + result);

		// Only "B" gets the reservation text; null or any other orderType gets the immediate-start
		// text.
		if("B".equals(orderType)){
			((TextView)findViewById(R.id.activity_result_3_equiment)).setText("您已成功预订" + info.getEquipmentCode() + "洗衣机，请将衣物放入洗衣机，并在任务栏选择启动键开始清洗。订单成功支付后请尽快启用，若20分钟内未启用该设备，此订单将逾期作废，并不予退款。");
		} else {
			((TextView)findViewById(R.id.activity_result_3_equiment)).setText("扫描订单成功后，设备将即刻启用，请确保您在设备附近。感谢您使用" + info.getEquipmentCode() + "洗衣机，祝您生活愉快。");
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler only hides the loading indicator, and a NET_LIST reply causes no further
			// action.
			setLoading(false);
			switch (msg.what) {
				case NET_LIST:
				break;
				
				default:
				break;
			}
		}
	};

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
			break;
			case R.id.activity_result_3_look_task://查看任务单
				// Sets the shared flag before closing so code reading Constant.skipFlag can react;
				// the back button leaves it unchanged.
				Constant.skipFlag = true;
				finish();
			break;
			default:
			break;
		}
	}

}
