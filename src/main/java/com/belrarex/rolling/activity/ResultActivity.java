/*
 * Shows the four wash programs of one machine and places an order for the chosen one. init reads
 * the scanned code and order type from the Intent and asks for the price list. A NET_LIST reply
 * fills mList, and initData writes the names and prices into four rows. Tapping a row sets
 * selectIndex (0-based) and redraws the highlight through updateline (1-based). Next, given at
 * least four entries and a logged-in user, sends CreateAppOrder for mList[selectIndex]. A
 * NET_ORDER reply with Flag "0" opens ResultActivity2 with that entry, the order info and the
 * type, then closes this screen.
 */
package com.belrarex.rolling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.entity.LaundryPriceInfo;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultActivity extends RBaseActivity implements View.OnClickListener{

	/**
	 * Returned as msg.what to this activity's own handler, so sharing values with RegisterActivity
	 * causes no clash.
	 */
	private static final int NET_LIST = 275;
	private static final int NET_ORDER = NET_LIST + 1;

	private ImageView iv1,iv2,iv3,iv4;
	private View line1,line2,line3,line4,line5,line6,line7,line8,line9,line10,line11,line12;
	private TextView text1,text2,text3,text4;
	private TextView price1,price2,price3,price4;
	/**
	 * Index into mList of the chosen program; it starts at 0, so the first program is ordered if
	 * no row is tapped.
	 */
	private int selectIndex = 0;

	/**
	 * The "B" default is overwritten in init by the Intent extra, which getStringExtra returns as
	 * null when it is absent.
	 */
	private String result,orderType = "B";
	/**
	 * Set only by parserLaundryInfo; it stays null until a list reply arrives, which the next
	 * button checks.
	 */
	private List<LaundryPriceInfo.LaundryPriceInfo2> mList;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initView();
		init();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.activity_result_next).setOnClickListener(this);
		findViewById(R.id.result_select_layout_1).setOnClickListener(this);
		findViewById(R.id.result_select_layout_2).setOnClickListener(this);
		findViewById(R.id.result_select_layout_3).setOnClickListener(this);
		findViewById(R.id.result_select_layout_4).setOnClickListener(this);

		iv1 = (ImageView) findViewById(R.id.result_select_image_1);
		iv2 = (ImageView) findViewById(R.id.result_select_image_2);
		iv3 = (ImageView) findViewById(R.id.result_select_image_3);
		iv4 = (ImageView) findViewById(R.id.result_select_image_4);

		text1 = (TextView) findViewById(R.id.result_select_text_1);
		text2 = (TextView) findViewById(R.id.result_select_text_2);
		text3 = (TextView) findViewById(R.id.result_select_text_3);
		text4 = (TextView) findViewById(R.id.result_select_text_4);

		price1 = (TextView) findViewById(R.id.result_select_price_1);
		price2 = (TextView) findViewById(R.id.result_select_price_2);
		price3 = (TextView) findViewById(R.id.result_select_price_3);
		price4 = (TextView) findViewById(R.id.result_select_price_4);

		line1 = findViewById(R.id.result_select_line_1);
		line2 = findViewById(R.id.result_select_line_2);
		line3 = findViewById(R.id.result_select_line_3);
		line4 = findViewById(R.id.result_select_line_4);
		line5 = findViewById(R.id.result_select_line_5);
		line6 = findViewById(R.id.result_select_line_6);
		line7 = findViewById(R.id.result_select_line_7);
		line8 = findViewById(R.id.result_select_line_8);
		line9 = findViewById(R.id.result_select_line_9);
		line10 = findViewById(R.id.result_select_line_10);
		line11 = findViewById(R.id.result_select_line_11);
		line12 = findViewById(R.id.result_select_line_12);
	}

	private void init() {
		result = getIntent().getStringExtra("result");
		orderType = getIntent().getStringExtra("orderType");
		// The "result" extra is passed as the only argument of SearchByCodeNew.
		requestNearData(result);
	}

	private void requestNearData(String code){
		ArrayList<String> list = new ArrayList<String>();
		list.add("API|SearchByCodeNew|" + code);
		NetRequestUtil.getNetResult(list, handler, NET_LIST);
		setLoading(true);
	}

	private void parserLaundryInfo(String json) {
		try{
			TypeToken<LaundryPriceInfo> token = new TypeToken<LaundryPriceInfo>(){};
			LaundryPriceInfo res = new Gson().fromJson(json, token.getType());
			if(res == null){
				Toast.makeText(this, "搜索失败", Toast.LENGTH_SHORT).show();
			}else{
				if(res.getData() == null || res.getData().size() < 1 ){
					Toast.makeText(this, "洗衣机设备暂时不可用", Toast.LENGTH_SHORT).show();
				}else{
					// A first entry with ReturnFlag "-1" marks a refusal: its ReturnInfo is shown
					// and the screen closes without filling mList.
					if("-1".equals(res.getData().get(0).getReturnFlag())){
						Toast.makeText(this, res.getData().get(0).getReturnInfo(), Toast.LENGTH_SHORT).show();
						this.finish();
						return ;
					}
					// Kept for initData and for requestOrderCode, which reads the entry at
					// selectIndex.
					mList = res.getData();
					initData();
				}
			}
		}catch (Exception e) {
			Toast.makeText(this, "搜索失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void requestOrderCode(){
		ArrayList<String> list = new ArrayList<String>();
		// Pipe-delimited positional fields: the price appears twice around an empty field, and the
		// device IP and orderType come last.
		list.add("API|CreateAppOrder|" + mList.get(selectIndex).getOrderCode() + "|" + RollingApplication.getLoginUser().getLoginName() + "|" + mList.get(selectIndex).getEquipmentCode() + "|XYJ|" + mList.get(selectIndex).getCconsumpPrice() + "||" + mList.get(selectIndex).getCconsumpPrice() + "|" + RollingApplication.getIpAddress() + "|" + orderType);
		NetRequestUtil.getNetResult(list, handler, NET_ORDER);
		setLoading(true);
	}

	private void parserOrderInfo(String json) {
		try{
			JSONObject jsonObj = new JSONObject(json);
			JSONArray arr2 = jsonObj.getJSONArray("Data");
			// Info is the order data passed on when the order succeeds and the message shown when
			// it fails.
			String Flag = arr2.getJSONObject(0).getString("Flag");
			String info = arr2.getJSONObject(0).getString("Info");
			if("0".equals(Flag)){
				Toast.makeText(this, "请在2分钟内完成支付", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(this,ResultActivity2.class);
				// Passing the entry as an extra means LaundryPriceInfo2 is Serializable or
				// Parcelable.
				it.putExtra("info", mList.get(selectIndex));
				it.putExtra("order", info);
				it.putExtra("orderType", orderType);
				startActivity(it);
				// Closing here means going back from the next screen skips this one.
				this.finish();
			}else{
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			LogUtil.d("e3===" + e.getMessage());
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The header uses the first entry's equipment code and address; rows 1 to 4 show entries 0 to
	 * 3, with prices like "3元或30积分" for a price of 3 and 30 points.
	 */
	private void initData(){
		((TextView) findViewById(R.id.activity_result_code)).setText("编号：" + mList.get(0).getEquipmentCode());
		((TextView) findViewById(R.id.activity_result_address)).setText("地址：" + mList.get(0).getEquipmentAdess());

		text1.setText(mList.get(0).getOrderName());
		text2.setText(mList.get(1).getOrderName());
		text3.setText(mList.get(2).getOrderName());
		text4.setText(mList.get(3).getOrderName());

		price1.setText(mList.get(0).getCconsumpPrice() + "元或" + mList.get(0).getIntegralPrice() + "积分");
		price2.setText(mList.get(1).getCconsumpPrice() + "元或" + mList.get(1).getIntegralPrice() + "积分");
		price3.setText(mList.get(2).getCconsumpPrice() + "元或" + mList.get(2).getIntegralPrice() + "积分");
		price4.setText(mList.get(3).getCconsumpPrice() + "元或" + mList.get(3).getIntegralPrice() + "积分");

	}
	private void updateline(int index){
		text1.setTextColor(getResources().getColor(R.color.rolling_text_2));
		text2.setTextColor(getResources().getColor(R.color.rolling_text_2));
		text3.setTextColor(getResources().getColor(R.color.rolling_text_2));
		text4.setTextColor(getResources().getColor(R.color.rolling_text_2));

		iv1.setImageResource(R.drawable.mode_selection_mode_1);
		iv2.setImageResource(R.drawable.mode_selection_mode_2);
		iv3.setImageResource(R.drawable.mode_selection_mode_3);
		iv4.setImageResource(R.drawable.mode_selection_mode_4);

		line1.setBackgroundResource(R.color.rolling_line);
		line2.setBackgroundResource(R.color.rolling_line);
		line3.setVisibility(View.INVISIBLE);
		line4.setBackgroundResource(R.color.rolling_line);
		line5.setVisibility(View.INVISIBLE);
		line6.setBackgroundResource(R.color.rolling_line);
		line7.setBackgroundResource(R.color.rolling_line);
		line8.setVisibility(View.INVISIBLE);
		line9.setBackgroundResource(R.color.rolling_line);
		line10.setVisibility(View.INVISIBLE);
		line11.setBackgroundResource(R.color.rolling_line);
		line12.setBackgroundResource(R.color.rolling_line);

		// Each case turns blue the dividers bordering one row, shows its hidden divider, and
		// switches its text and icon to the blue style.
		switch (index) {
		case 1:
			line1.setBackgroundResource(R.color.rolling_blue);
			line3.setBackgroundResource(R.color.rolling_blue);
			line3.setVisibility(View.VISIBLE);
			line4.setBackgroundResource(R.color.rolling_blue);
			line6.setBackgroundResource(R.color.rolling_blue);
			text1.setTextColor(getResources().getColor(R.color.rolling_blue));
			iv1.setImageResource(R.drawable.mode_selection_mode_1_blue);
			break;
		case 2:
			line2.setBackgroundResource(R.color.rolling_blue);
			line4.setBackgroundResource(R.color.rolling_blue);
			line5.setBackgroundResource(R.color.rolling_blue);
			line5.setVisibility(View.VISIBLE);
			line7.setBackgroundResource(R.color.rolling_blue);
			text2.setTextColor(getResources().getColor(R.color.rolling_blue));
			iv2.setImageResource(R.drawable.mode_selection_mode_2_blue);
			break;
		case 3:
			line6.setBackgroundResource(R.color.rolling_blue);
			line8.setBackgroundResource(R.color.rolling_blue);
			line8.setVisibility(View.VISIBLE);
			line9.setBackgroundResource(R.color.rolling_blue);
			line11.setBackgroundResource(R.color.rolling_blue);
			text3.setTextColor(getResources().getColor(R.color.rolling_blue));
			iv3.setImageResource(R.drawable.mode_selection_mode_3_blue);
			break;
		case 4:
			line7.setBackgroundResource(R.color.rolling_blue);
			line10.setBackgroundResource(R.color.rolling_blue);
			line10.setVisibility(View.VISIBLE);
			line9.setBackgroundResource(R.color.rolling_blue);
			line12.setBackgroundResource(R.color.rolling_blue);
			text4.setTextColor(getResources().getColor(R.color.rolling_blue));
			iv4.setImageResource(R.drawable.mode_selection_mode_4_blue);
			break;
		default:
			break;
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setLoading(false);
			switch(msg.what){
				case NET_LIST:
					LogUtil.d("msg.obj===" + msg.obj);
					parserLaundryInfo(msg.obj.toString());
					break;
				case NET_ORDER:
					LogUtil.d("msg.obj===" + msg.obj);
					parserOrderInfo(msg.obj.toString());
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
			this.finish();
			break;
		case R.id.result_select_layout_1:
			// Row n sets selectIndex to n−1 and calls updateline(n); the guard skips the redraw
			// when that row is already selected.
			if(selectIndex != 0){
				selectIndex = 0;
				updateline(1);
			}
			break;
		case R.id.result_select_layout_2:
			if(1 != selectIndex){
				selectIndex = 1;
				updateline(2);
			}
			break;
		case R.id.result_select_layout_3:
			if(2 != selectIndex){
				selectIndex = 2;
				updateline(3);
			}
			break;
		case R.id.result_select_layout_4:
			if(3 != selectIndex){
				selectIndex = 3;
				updateline(4);
			}
			break;
		case R.id.activity_result_next:
			// Four or more entries matches the four rows initData fills; taps before the list
			// arrives do nothing.
			if(mList !=null && mList.size() >= 4){
				// Checked first because requestOrderCode reads the login name from the logged-in
				// user.
				if(RollingApplication.getLoginUser() == null){
					Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
					return ;
				}
				requestOrderCode();
			}
			break;
		default:
			break;
		}
	}
}
