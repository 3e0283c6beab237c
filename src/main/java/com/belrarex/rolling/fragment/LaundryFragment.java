/*
 * Reads a machine code from a text field. When the code is non-empty after trimming, it opens
 * ResultActivity with the code as "result" and orderType "A"; NearFragment opens the same screen
 * with orderType "B".
 */
package com.belrarex.rolling.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.activity.ResultActivity;

/** 洗衣: 输入洗衣机编号,立即洗衣 */
public class LaundryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_laundry, container, false);
		// Declared final so the click listener can read it.
		final EditText edCode = (EditText) view.findViewById(R.id.laundry_code);
		view.findViewById(R.id.laundry_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = edCode.getText().toString().trim();
				if ("".equals(code)) {
					Toast.makeText(getActivity(), "请输入洗衣机编号", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(getActivity(), ResultActivity.class);
					it.putExtra("result", code);
					it.putExtra("orderType", "A");
					startActivity(it);
				}
			}
		});
		return view;
	}
}
