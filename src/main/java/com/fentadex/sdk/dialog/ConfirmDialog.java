/*
 * Shows a modal confirm dialog built from the title, message and button texts given to its
 * constructor, hiding each part whose text is blank. onCreate inflates the layout on first
 * creation, and bindViews looks up the views. refreshText fills the views and wires both buttons,
 * which run the caller's listener and then dismiss the dialog.
 */
package com.fentadex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.sdk.activity.R;
import com.fentadex.sdk.util.StringUtils;

/**
 * 自定义的对话框。
 * 
 */
public class ConfirmDialog extends Dialog {

	Context context;

	View contentView;

	int dialogWidth;

	int screenWidth;

	String title;

	String message;

	TextView titleView;

	TextView messageView;

	View divider;

	String cancelText;

	String confirmText;

	TextView cancelButton;

	TextView confirmButton;

	View.OnClickListener cancelListener;
	View.OnClickListener confirmListener;

	boolean cancelOnTouchOutside = false;
	boolean backKeyDisabled = false;

	/**
	 * Leaves every text null, so the title, message and both buttons are hidden unless the fields
	 * are set before onCreate.
	 */
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ConfirmDialog(Context context, String titleText, String messageText, String cancelText, String confirmText, boolean cancelOnTouchOutside, boolean backKeyDisabled, int theme) {
		this(context, theme);
		this.title = titleText;
		this.message = messageText;
		this.cancelText = cancelText;
		this.confirmText = confirmText;
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		this.backKeyDisabled = backKeyDisabled;
		this.context = context;
	}

	public void setCancelListener(View.OnClickListener clickListener) {
		this.cancelListener = clickListener;
	}

	public void setConfirmListener(View.OnClickListener clickListener) {
		this.confirmListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		// contentView is null on first creation, so the layout is inflated at the screen width
		// divided by 1.3 and truncated. For a 1080-pixel screen that is 830 pixels.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.base_alert_dialog, null);
			bindViews(contentView);
			LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams((int) (dialogWidth / 1.3), LinearLayout.LayoutParams.MATCH_PARENT);
			setContentView(contentView, contentLayoutParams);
		} else {
			setContentView(contentView);
		}

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the event. With backKeyDisabled set, every key press,
				// including back, is swallowed before the dialog can cancel.
				return backKeyDisabled;
			}

		});
	}

	/**
	 * 绑定view
	 */
	private void bindViews(View view) {
		titleView = view.findViewById(R.id.tv_alertDialog_title);
		messageView = view.findViewById(R.id.tv_alertDialog_content);
		cancelButton = view.findViewById(R.id.alertDialog_btn_cancel);
		confirmButton = view.findViewById(R.id.alertDialog_btn_confirm);
		divider = view.findViewById(R.id.line);
		refreshText();
	}

	/**
	 * 更改对话框中的文本
	 */
	private void refreshText() {

		// Requires bindViews to have run first, since that is where each view reference is set.
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title.trim());
		}

		if (StringUtils.isBlank(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message.trim());
		}

		if (StringUtils.isBlank(cancelText)) {
			cancelButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText.trim());
			divider.setVisibility(View.VISIBLE);
		}

		// The divider is hidden whenever either button is blank, and this branch never shows it
		// again, so it stays visible only when both buttons have text.
		if (StringUtils.isBlank(confirmText)) {
			confirmButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(confirmText.trim());
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dismiss. The isShowing check keeps a listener that
				// already dismissed the dialog from causing a second dismiss.
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}

}
