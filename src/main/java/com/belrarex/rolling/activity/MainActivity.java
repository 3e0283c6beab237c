/*
 * Hosts four fragments in a ViewPager driven by a TabWidget, starting on the second page, and asks
 * the server for a newer app version at startup. A tab click selects its page and a page change
 * selects its tab, which keeps the two in step. The update reply goes through the handler to
 * parserAppUpdate, which compares version codes and reveals an in-layout dialog. Confirming the
 * dialog downloads on a background thread and returns to the UI thread to open the file. Pressing
 * back exits only if pressed a second time within two seconds.
 */
package com.belrarex.rolling.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarex.rolling.R;
import com.belrarex.rolling.adapter.MyFragmentPagerAdapter;
import com.belrarex.rolling.entity.AppUpdateInfo;
import com.belrarex.rolling.entity.Constant;
import com.belrarex.rolling.fragment.LaundryFragment;
import com.belrarex.rolling.fragment.MyFragment;
import com.belrarex.rolling.fragment.NearFragment;
import com.belrarex.rolling.fragment.TaskFragment;
import com.belrarex.rolling.util.LogUtil;
import com.belrarex.rolling.util.NetRequestUtil;
import com.belrarex.rolling.util.NorUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends RBaseActivity implements View.OnClickListener {
	private static final int NET_APP = 275;
	/**
	 * Set in onCreate, so it refers to the most recently created MainActivity.
	 */
	public static Activity activity;

	TabWidget tab;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Tab页面列表
	private TaskFragment tf;
	private LaundryFragment lf;
	private NearFragment nf;
	private MyFragment mf;

	/**
	 * Only the update reply is handled here, and no loading indicator is involved.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_APP:
				LogUtil.d("msg.obj===" + msg.obj);
				parserAppUpdate(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		requestAppUpdate();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is only consumed once mPager exists. On use it is cleared, the first page is
		// shown and tf reloads its task data.
		if (Constant.skipFlag) {
			if (mPager != null) {
				mPager.setCurrentItem(0);
				Constant.skipFlag = false;
				tf.requestTaskData();
			}
		}
	}

	private void init() {
		mPager = (ViewPager) findViewById(R.id.main_vpager);
		fragmentsList = new ArrayList<Fragment>();
		tf = new TaskFragment();
		lf = new LaundryFragment();
		nf = new NearFragment();
		mf = new MyFragment();
		// The order of adds fixes page indexes 0 to 3. These match tab children 0 to 3 in onClick
		// and case 2 for nf in updateInit.
		fragmentsList.add(tf);
		fragmentsList.add(lf);
		fragmentsList.add(nf);
		fragmentsList.add(mf);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// Set before the listener is registered, so this first selection does not trigger
		// updateInit. The tab is set to 1 as well, so both start on the same page.
		mPager.setCurrentItem(1);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		tab = (TabWidget) findViewById(R.id.activity_main_tab);
		tab.setBackgroundColor(getResources().getColor(R.color.rolling_bg));
		tab.setCurrentTab(1);
		tab.getChildAt(0).setOnClickListener(this);
		tab.getChildAt(1).setOnClickListener(this);
		tab.getChildAt(2).setOnClickListener(this);
		tab.getChildAt(3).setOnClickListener(this);
		// A click on the tab container itself only logs its ID.
		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("id==" + v.getId());
			}
		});
	}

	/**** 判断版本是否需要更新 ****/
	private void requestAppUpdate() {
		ArrayList<String> params = new ArrayList<String>();
		params.add("API|appUpdate");
		NetRequestUtil.getNetResult(params, handler, NET_APP);
	}

	private void parserAppUpdate(String json) {
		try {
			TypeToken<AppUpdateInfo> token = new TypeToken<AppUpdateInfo>() {
			};
			AppUpdateInfo res = new Gson().fromJson(json, token.getType());
			// Anything other than exactly one row is ignored without telling the user.
			if (res == null || res.getData() == null || res.getData().size() != 1) {

			} else {
				// Example: a server code of "12" against an installed 11 shows the dialog, while
				// 11 or lower does nothing. A non-numeric code throws and is logged below.
				int code = Integer.valueOf(res.getData().get(0).getVersionCode());
				int currentCode = NorUtil.getVersionCode(this);
				if (currentCode < code) {
					updateDialog(res.getData().get(0));
				}
			}
		} catch (Exception e) {
			LogUtil.d("e===" + e.getMessage());
		}
	}

	private void updateDialog(final AppUpdateInfo.AppUpdateInfo2 info) {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.app_dialog_layout);

		final LinearLayout dialogShow = (LinearLayout) findViewById(R.id.app_dialog_show_layout);
		final LinearLayout dialogLoad = (LinearLayout) findViewById(R.id.app_dialog_load_layout);

		TextView tvContent = (TextView) findViewById(R.id.app_dialog_content);
		TextView tvCancle = (TextView) findViewById(R.id.app_dialog_cancle);
		TextView tvSure = (TextView) findViewById(R.id.app_dialog_sure);
		layout.setVisibility(View.VISIBLE);
		tvContent.setText(info.getUpdateContent());

		// The empty listener makes the overlay take taps, so they do not reach the pages beneath
		// it.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Cancel hides the whole overlay. The listeners are assigned again each time the dialog is
		// shown.
		tvCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps to the loading panel before the download starts.
				dialogShow.setVisibility(View.GONE);
				dialogLoad.setVisibility(View.VISIBLE);
				downLoadApp(info, layout);
			}
		});

	}

	private void downLoadApp(final AppUpdateInfo.AppUpdateInfo2 info, final RelativeLayout layout) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The URL is the download URL joined directly to the app name. The download runs
				// off the main thread, so view changes are posted back with runOnUiThread.
				final File file = NorUtil.downLoadFile(info.getAppDownloadUrl() + info.getAppName(), MainActivity.this);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						layout.setVisibility(View.GONE);
						if (file == null || isSignedLikeThisApp(file)) {
							NorUtil.openFile(file, MainActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns true only when the archive can be read, its package name equals this app's, and its
	 * signature array equals the installed app's element by element. A NameNotFoundException gives
	 * false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	/**
	 * Only page 2 has work to do, and it runs on every selection of that page, so nf.init repeats
	 * on each visit.
	 */
	private void updateInit(int index) {
		switch (index) {
		case 2:
			nf.init();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against each tab child.
		if (v == tab.getChildAt(0)) {
			mPager.setCurrentItem(0);
		} else if (v == tab.getChildAt(1)) {
			mPager.setCurrentItem(1);
		} else if (v == tab.getChildAt(2)) {
			mPager.setCurrentItem(2);
		} else if (v == tab.getChildAt(3)) {
			mPager.setCurrentItem(3);// 修改为我
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int item) {
		}

		@Override
		public void onPageScrolled(int item, float scroll, int extra) {
		}

		@Override
		public void onPageSelected(int item) {
			// Keeps the tab in step when the page is changed by swiping.
			tab.setCurrentTab(item);
			updateInit(item);
		}

	}

	/**
	 * Holds 0 when there has been no recent back press and 1 during the two-second window after
	 * one.
	 */
	private int mBackKeyPressedTimes = 0;

	@Override
	public void onBackPressed() {
		if (mBackKeyPressedTimes == 0) {
			Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
			mBackKeyPressedTimes = 1;
			// A background thread resets the counter after 2000 ms. Example: a press at 0 s shows
			// the toast, a press at 1.5 s exits, and a press at 2.5 s shows the toast again.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mBackKeyPressedTimes = 0;
					}
				}
			}.start();
			return;
		} else {
			finish();

			super.onBackPressed();

		}
	}

}
