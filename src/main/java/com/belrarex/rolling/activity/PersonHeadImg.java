/*
 * Lets the user pick an image with ACTION_GET_CONTENT, shows it, re-encodes it as JPEG at quality
 * 80 and uploads it Base64-encoded in an UploadHeadImg command tagged with the login name. The
 * upload reply comes to the handler under NET_UPLOAD, which clears the loading state and shows
 * either the server's Info or the raw reply text.
 */
package com.belrarex.rolling.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.RollingApplication;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 头像: 选一张图片,显示并上传
 */
public class PersonHeadImg extends RBaseActivity implements View.OnClickListener {
	private static final int NET_UPLOAD = 275;
	private static final int PICK_IMAGE = 1;
	private ImageView iv;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setLoading(false);
			if (msg.what == NET_UPLOAD) {
				LogUtil.d("msg.obj===" + msg.obj);
				String text = "" + msg.obj;
				try {
					// When the reply is not the usual Data/Info JSON, text keeps the raw message.
					text = new JSONObject(text).getJSONArray("Data").getJSONObject(0).getString("Info");
				} catch (Exception e) {
					// 不是服务的返回,是上传失败的说明
				}
				Toast.makeText(PersonHeadImg.this, text, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_head_img);
		iv = (ImageView) findViewById(R.id.head_img);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.head_img_pick).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.head_img_pick:
			Intent it = new Intent(Intent.ACTION_GET_CONTENT);
			it.setType("image/*");
			startActivityForResult(it, PICK_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and results that carry no content URI.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// decodeStream yields null for data it can't decode, so the compress below throws and
			// the read-failure toast appears; the same catch covers a stream that can't be opened.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			iv.setImageBitmap(bitmap);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			ArrayList<String> list = new ArrayList<String>();
			list.add("API|UploadHeadImg|" + RollingApplication.getLoginUser().getLoginName() + "|"
					+ Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
			NetRequestUtil.uploadFile(list, handler, NET_UPLOAD);
			// Loading starts only after the upload call is made; an exception above skips it.
			setLoading(true);
		} catch (Exception e) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
