/*
 * Checks the in-app web page screen. It must show the title and load the URL from its Intent
 * extras. Its WebViewClient must send .apk links to DownloadManager, open weixin links in another
 * app, and let alipays links load while showing a hint. The browser button, back navigation
 * through page history and the close control are checked too.
 */
package com.fentadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentadex.sdk.activity.R;
import com.fentadex.sdk.activity.WebViewActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void webPageScreenLoadsAndRoutesLinks() {
        String url = "https://help.example/faq";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "帮助").putExtra("url", url);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TextView title = screen.findViewById(R.id.webview_bar);
        WebView webView = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("帮助", title.getText().toString());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // An .apk link is not loaded; it is queued with DownloadManager and announced with the
        // download_backend toast.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://dl.example/game.apk"));
        assertEquals(screen.getString(R.string.download_backend), ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://dl.example/game.apk", request.getUri().toString());
        // The file is saved as Download/app.apk, whatever the link's own file name.
        assertTrue(request.getDestination().getPath().endsWith("/Download/app.apk"));

        // weixin links go to the system as ACTION_VIEW, and the WebView does not load them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent wechat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://dl/business", wechat.getDataString());

        // An alipays link returns false, so the WebView handles it. The screen still toasts and
        // changes the title to the download hint.
        assertFalse(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/start"));
        assertEquals(screen.getString(R.string.download_redirect), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.download_hint), title.getText().toString());

        // The browser button opens the loaded URL in an ACTION_VIEW intent.
        control(screen, "浏览器打开").performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // While the page has history, back goes back in the page instead of closing the screen.
        shadowOf(webView).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // The 返回 control closes the screen even though the page can still go back.
        control(screen, "返回").performClick();
        assertTrue(screen.isFinishing());
    }

    private static View control(WebViewActivity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case.
        // found.get(0) throws if no view matches.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
