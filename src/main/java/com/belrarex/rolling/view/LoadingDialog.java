/*
 * A dialog that shows the given layout in the given style and stays open when the user touches
 * outside it.
 */
package com.belrarex.rolling.view;

import android.app.Dialog;
import android.content.Context;

/** 加载中的对话框 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
