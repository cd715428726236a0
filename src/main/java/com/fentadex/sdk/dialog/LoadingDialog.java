/*
 * Shows a full-size loading dialog with an animated loading view and an optional caption. show
 * builds a fresh dialog on each call and keeps only the newest, so dismiss stops and closes that
 * one alone.
 */
package com.fentadex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.sdk.activity.R;
import com.fentadex.sdk.view.PageLoadingView;

public class LoadingDialog {

	private Dialog dialog;

	private PageLoadingView loadingView;

	/**
	 * 显示载入条
	 */
	public LoadingDialog show(Context context, String... message) {

		dialog = createDialog(context, message);
		dialog.show();
		return this;
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		// Stops the loading animation before the dialog closes. Both null checks let dismiss be
		// called before show or more than once.
		if (loadingView != null) {
			loadingView.stopLoading();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 创建对话框。
	 */
	public Dialog createDialog(Context context, String... message) {

		Dialog dialog = new Dialog(context, R.style.Theme_Light_Dialog);
		LinearLayout.LayoutParams params;
		View view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.progress_bar, null);
		TextView textView = view.findViewById(R.id.tv_pro_text);
		loadingView = view.findViewById(R.id.loading_bar);
		loadingView.setVisibility(View.VISIBLE);

		// Only the first message is used, with "..." appended, so show(context, "Loading")
		// displays "Loading...". With no message the layout's own text stays.
		if (message != null && message.length > 0) {
			textView.setText(message[0] + "...");
		}

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// Touches outside cannot close it, but back is not disabled here.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setContentView(view, params);

		return dialog;
	}

}
