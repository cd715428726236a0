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
	public static void show(String title, String content, String cancelbuttonText, String confirmbuttonTxt, boolean allowClickToFadeOut, boolean allowKeyToFadeOut, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener,
			Activity mActivity) {
		ConfirmDialog dialog = new ConfirmDialog(mActivity, title, content, cancelbuttonText, confirmbuttonTxt, allowClickToFadeOut, allowKeyToFadeOut, R.style.Theme_Light_Dialog);

		// ConfirmDialog's cancel button calls its positive listener and its confirm button calls
		// the negative one, hence this pairing.
		if (cancelOnClickListener != null) {
			dialog.setPositiveListener(cancelOnClickListener);
		}

		if (confirmOnClickListener != null) {
			dialog.setNegativeListener(confirmOnClickListener);
		}

		dialog.show();
	}

}
