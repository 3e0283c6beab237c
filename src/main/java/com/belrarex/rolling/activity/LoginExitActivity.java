/*
 * Shows a confirmation layout whose button only closes this screen; no other action is taken here.
 */
package com.belrarex.rolling.activity;

import android.os.Bundle;
import android.view.View;

import com.belrarex.rolling.R;

public class LoginExitActivity extends RBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_exit);
		init();
	}

	private void init() {
		findViewById(R.id.activity_login_exit_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
