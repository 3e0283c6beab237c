/*
 * Shows the logged-in user's name and mobile number, and sends taps to the password-change and
 * head-image screens. setContentView must run before init, because init looks up views that exist
 * only after the layout is inflated. Each action reads RollingApplication.getLoginUser again
 * instead of caching it. A null user at any point only shows a login toast and leaves the screen
 * where it is.
 */
package com.belrarex.rolling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;

/**
 * 个人信息
 */
public class PersonInformation extends RBaseActivity implements
		View.OnClickListener {

	private TextView tvName;
	private TextView tvPhone;
	private ImageView iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		init();
	}
	
	private void init(){
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.person_info_pass_layout).setOnClickListener(this);
		findViewById(R.id.person_info_img_layout).setOnClickListener(this);
		tvName = (TextView)findViewById(R.id.person_info_name);
		tvPhone = (TextView)findViewById(R.id.person_info_phone);
		iv = (ImageView)findViewById(R.id.person_info_img);
		tvName.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		// With no logged-in user, the name and phone views keep their layout text and only the
		// login toast appears.
		if(RollingApplication.getLoginUser() == null){
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		}else{
			tvName.setText(RollingApplication.getLoginUser().getChinaName());
			tvPhone.setText(RollingApplication.getLoginUser().getMobile());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// The password and head-image rows repeat the login check on every tap, so a null user
		// gets the toast instead of the next screen.
		case R.id.person_info_pass_layout:
			if(RollingApplication.getLoginUser() == null){
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			}else{
				Intent it = new Intent(PersonInformation.this,ModifyLoginPasswordActivity.class);
				startActivity(it);
			}
			break;
		case R.id.person_info_img_layout:
			if(RollingApplication.getLoginUser() == null){
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			}else{
				Intent itH = new Intent(PersonInformation.this,PersonHeadImg.class);
				startActivity(itH);
			}
			break;
		}
	}
}
