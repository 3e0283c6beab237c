/*
 * Shows one refund record, passed in the "refund" extra by the record list. Order number, amount
 * and apply day are filled for every record. The handling section depends on getRefundType: "C"
 * fills it as a rejection with reason and handle time, "B" as an approved refund that has arrived,
 * and any other value hides the whole handling layout.
 */
package com.belrarex.rolling.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrarex.rolling.R;
import com.belrarex.rolling.entity.RefundRecordInfo;

/**
 * 退款记录详情
 */
public class RefundRecordDetailActivity extends RBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_record_detail);
		init();
	}
	
	private void init(){
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		RefundRecordInfo.RefundRecordInfo2 info = (RefundRecordInfo.RefundRecordInfo2)getIntent().getSerializableExtra("refund");
		// Without the extra, only the back button is wired and every field keeps its layout text.
		if(info != null){
			TextView tvOrder = (TextView)findViewById(R.id.refund_record_detail_order);
			tvOrder.setText(info.getRefundNo());
			TextView tvMoney = (TextView)findViewById(R.id.refund_record_detail_money);
			// The amount and the getRefundJETypeZ text are joined with no separator between them.
			tvMoney.setText(info.getRefundMoney() + info.getRefundJETypeZ());
			TextView tvApplyTime = (TextView)findViewById(R.id.refund_record_detail_apply_time);
			tvApplyTime.setText(info.getRefundDay());
			if("C".equals(info.getRefundType())){//C是滚动吧审核未通过
				TextView tvState = (TextView)findViewById(R.id.refund_record_detail_do_state);
				tvState.setText("滚动吧审核未通过");
				TextView tvDoTime = (TextView)findViewById(R.id.refund_record_detail_do_time);
				tvDoTime.setText(info.getHandleTime());
				TextView tvResult = (TextView)findViewById(R.id.refund_record_detail_result);
				tvResult.setText("退款失败");
				TextView tvResultTime = (TextView)findViewById(R.id.refund_record_detail_result_time);
				// Puts the refusal reason, a fixed appeal phone line and the handle time on three
				// lines.
				tvResultTime.setText("拒绝理由：" + info.getRefuseReason() + "\n申诉电话：400-0000000\n" + info.getHandleTime());
			}else if("B".equals(info.getRefundType())){//B是滚动吧审核已通过
				TextView tvState = (TextView)findViewById(R.id.refund_record_detail_do_state);
				tvState.setText("滚动吧已审核通过");
				TextView tvDoTime = (TextView)findViewById(R.id.refund_record_detail_do_time);
				tvDoTime.setText(info.getHandleTime());
				TextView tvResult = (TextView)findViewById(R.id.refund_record_detail_result);
				tvResult.setText("退款已经到账");
				TextView tvResultTime = (TextView)findViewById(R.id.refund_record_detail_result_time);
				tvResultTime.setText(info.getHandleTime());
			}else{
				// Any type other than "C" or "B", including null, hides this block, so only the
				// order, amount and apply time show.
				LinearLayout LL = (LinearLayout)findViewById(R.id.refund_record_detail_do_layout);
				LL.setVisibility(View.GONE);
			}
		}
	}
}
