/*
 * Opens a URL passed in the intent extras in a WebView, with the extras' title in the bar. Link
 * clicks are sorted by shouldOverrideUrlLoading: apk links are downloaded in the background,
 * weixin links go to an external app, and other links stay in the WebView. The back key walks the
 * WebView history before closing the screen.
 */
package com.fentadex.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fentadex.sdk.util.ApkDownloader;

/*****************************
 *
 * 移动支付的网页界面
 */
public class WebViewActivity extends Activity {
    private String title;
    private String url;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupWindow sets the content view, so it must run before the findViewById calls below.
        setupWindow();
        final Bundle bundle = getIntent().getExtras();
        // With no extras, the layout is shown but the WebView is never set up or loaded.
        if (bundle != null && !bundle.isEmpty()) {
            this.title = bundle.getString("title");
            this.url = bundle.getString("url");

            final TextView titleBar = findViewById(R.id.webview_bar);
            titleBar.setText(title);

            webView = findViewById(R.id.webView);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
            webView.getSettings().setSupportZoom(true); // 支持缩放
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDatabaseEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Checked first and by substring, so any URL with apk anywhere in it, even a
                    // weixin or https one, is downloaded rather than opened.
                    if (url.contains("apk")) {
                        Toast.makeText(WebViewActivity.this.getApplicationContext(),
                                WebViewActivity.this.getString(R.string.download_backend), Toast.LENGTH_SHORT).show();

                        ApkDownloader apkDownloader = new ApkDownloader();
                        apkDownloader.downloadApk(url, WebViewActivity.this.getApplicationContext());
                        return true;

                    } else if (url.startsWith("weixin:")) {
                        //  微信 APP 支付调用
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (!url.contains("http")) {
                        Toast.makeText(WebViewActivity.this.getApplicationContext(),
                                WebViewActivity.this.getString(R.string.download_redirect), Toast.LENGTH_LONG).show();

                        titleBar.setText(WebViewActivity.this.getString(R.string.download_hint));
                        return false;
                    } else {
                        // http URLs are loaded explicitly, and the method still returns false
                        // afterwards.
                        view.loadUrl(url);
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Flushes the cookie store after each finished page so cookies are written
                    // out.
                    CookieSyncManager.getInstance().sync();
                }
            });

            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindow() {
        setContentView(R.layout.e_webview_activity);
        // Below Lollipop, the window is left as the layout draws it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag must be cleared and bar backgrounds enabled for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xffe46c62);
        } else {
            return;
        }
    }

    /*****************************
     * 按钮回调函数
     */

    /**
     * 关闭网页
     */
    public void performBack(View view) {
        // Goes straight to the base back handling, so this button closes the screen even when the
        // WebView has history, unlike the back key.
        super.onBackPressed();
    }

    /**
     * 监听手机的返回事件，以实现网页的「返回」功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the down event is handled and consumed; other back key actions fall through
                // to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在浏览器中打开链接
     */
    public void openLink(View view) {
        // Opens the url from the extras, not the page currently shown, in whatever app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
