/*
 * Builds a ConfirmDialog in the shared light dialog theme for the given activity, attaches
 * whichever click listeners are non-null and shows it at once. Blank texts hide the matching
 * title, message or button.
 */
package com.fentadex.sdk.dialog;

import android.app.Activity;
import android.view.View;

import com.fentadex.sdk.activity.R;

/**
 * 提示信息
 * 
 */
public class DialogUtil {

	/**
	 * 普通的提示信息
	 */
	public static void show(String title, String content, String cancelButtonText, String confirmButtonText, boolean cancelOnTouchOutside, boolean backKeyDisabled, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener,
			Activity activity) {
		ConfirmDialog dialog = new ConfirmDialog(activity, title, content, cancelButtonText, confirmButtonText, cancelOnTouchOutside, backKeyDisabled, R.style.Theme_Light_Dialog);

		if (cancelOnClickListener != null) {
			dialog.setCancelListener(cancelOnClickListener);
		}

		if (confirmOnClickListener != null) {
			dialog.setConfirmListener(confirmOnClickListener);
		}

		dialog.show();
	}

}
