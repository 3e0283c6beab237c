/*
 * Base for the app's screens. onCreate hides the support action bar and builds one loading dialog,
 * which subclasses toggle through setLoading. Each time the dialog is shown, its show listener
 * starts a new timer thread, so the dialog closes itself after outTime if nothing has hidden it.
 */
package com.belrarex.rolling.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.belrarex.rolling.R;
import com.belrarex.rolling.view.LoadingDialog;

public abstract class RBaseActivity extends ActionBarActivity {

	private Dialog loadingS;
	/**
	 * Written on the main thread and read by the timer thread, which is why it is volatile.
	 */
	private volatile boolean loadingSomething = false;
	/** 当前这次显示的超时线程,之前显示的线程到时不再关闭加载框 */
	private volatile Thread timer;
	private final int outTime = 40 * 1000;//设置40妙超时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		initLoading();
	}

	private void initTitleBar() {
		ActionBar bar = getSupportActionBar();
		bar.hide();
	}

	private void initLoading() {
		loadingS = new LoadingDialog(this, R.layout.dialog_sloading,
				R.style.progress_sdialog);
		loadingS.setContentView(R.layout.dialog_sloading);
		loadingS.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				loadingSomething = true;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(outTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Both checks are needed. loadingSomething turns false once
						// setLoading(false) runs, and the identity test ignores stale timers. For
						// example, shown at 0 s, hidden, then shown again at 30 s: the first
						// thread wakes at 40 s, is no longer timer, and leaves the dialog open.
						// The second thread may close it at 70 s.
						if (loadingSomething && timer == Thread.currentThread()) {
							loadingS.dismiss();
						}
					}
				});
				timer = t;
				t.start();
			}
		});
	}

	/**
	 * 显示隐藏加载框
	 * 
	 * @param b
	 *            true显示,false隐藏
	 */
	public void setLoading(boolean b) {
		if (loadingS != null) {
			if (b) {
				loadingS.show();
			} else {
				loadingS.dismiss();
			}
			loadingSomething = b;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
