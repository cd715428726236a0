/*
 * A ProgressBar that layouts inflate through the two-argument constructor. stopLoading uses GONE,
 * so the hidden bar also gives up its layout space.
 */
package com.fentadex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 载入中的转圈指示器
 */
public class PageLoadingView extends ProgressBar {

    public PageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 停止转圈并隐藏
     */
    public void stopLoading() {
        setVisibility(View.GONE);
    }
}
