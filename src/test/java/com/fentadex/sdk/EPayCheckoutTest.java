/*
 * Drives the checkout flow under Robolectric. Each test starts the SDK against the local
 * PayBackend through TestHost, calls pay as a host app would, and builds EPayActivity from the
 * Intent that pay started. It then clicks views and checks texts, dialogs, toasts, started intents
 * and what the PayResultListener heard. Network answers arrive on other threads, so every wait
 * goes through TestHost.await, which also idles the main looper. The static ConfigStore fields and
 * PayTask's static status are shared by all tests, so any test that changes them restores them in
 * a finally block.
 */
package com.fentadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fentadex.sdk.activity.EPayActivity;
import com.fentadex.sdk.activity.R;
import com.fentadex.sdk.dialog.ConfirmDialog;
import com.fentadex.sdk.enums.EPayResult;
import com.fentadex.sdk.listener.PayResultListener;
import com.fentadex.sdk.util.ConfigStore;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EPayCheckoutTest {

    /**
     * A bare Activity plays the host app; pay starts the checkout from it, so the tests read its
     * started intents.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the last listener call as an array of payId, orderId, userId, result, payType and
     * price. Null means nothing has been heard yet.
     */
    private final AtomicReference<Object[]> heard = new AtomicReference<>();
    private final PayResultListener listener = (activity, payId, orderId, userId, result, payType, price) ->
            heard.set(new Object[]{payId, orderId, userId, result, payType, price});

    @Test
    public void payStartsCheckoutShowingOrder() throws Exception {
        EPay ePay = TestHost.start(host);
        // A blank first argument makes pay start nothing, so the next started Activity is null.
        ePay.pay(" ", "月卡", 1250, "o-1", "u-1", null, listener);
        assertNull(shadowOf(host).getNextStartedActivity());

        EPayActivity checkout = openCheckout(ePay).get();
        // The title joins pay's first two arguments with a dash. The price of 1250 cents shows as
        // 12.5 both on the price line and on the button.
        assertEquals("会员-月卡", text(checkout, R.id.e_subject));
        assertEquals("12.5", text(checkout, R.id.e_price));
        assertEquals("12.5", text(checkout, R.id.btn_price));
        // The discount line is visible because TestHost's settings carry showReduce "1".
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.textReduce).getVisibility());
        // The contact line is the contractInfo value from the init answer.
        assertEquals("客服QQ：800123", text(checkout, R.id.contract_info));
        ShadowWebView page = shadowOf((WebView) checkout.findViewById(R.id.e_webview));
        // The WebView loads the server's pay.jsp and sends the server URL as Referer, which comes
        // from the referer setting TestHost added once the port was known.
        assertEquals(TestHost.backend.url() + "/pay.jsp", page.getLastLoadedUrl());
        assertEquals(TestHost.backend.url(), page.getLastAdditionalHttpHeaders().get("Referer"));

        // The back button finishes the checkout; the listener is not checked here.
        checkout.findViewById(R.id.e_back_bt).performClick();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void hiddenPayTypeAndDiscountFollowConfig() throws Exception {
        EPay ePay = TestHost.start(host);
        // These ConfigStore fields are static and are read when a screen is created, so they are
        // set before openCheckout and restored in finally.
        ConfigStore.hiddenPayTypes = "1";
        ConfigStore.showReduce = "0";
        try {
            EPayActivity checkout = openCheckout(ePay).get();
            // With code 1 (Alipay) hidden, its row shows the stop marker in place of the selector,
            // and WeChat's stop marker stays hidden.
            assertEquals(View.VISIBLE, checkout.findViewById(R.id.alipay_stop).getVisibility());
            assertEquals(View.GONE, checkout.findViewById(R.id.alipay_select).getVisibility());
            assertEquals(View.GONE, checkout.findViewById(R.id.wechat_stop).getVisibility());
            // A showReduce of "0" hides the discount line.
            assertEquals(View.GONE, checkout.findViewById(R.id.textReduce).getVisibility());

            // a config that hides neither: only WeChat shows as chosen, and the Alipay row can be chosen
            ConfigStore.hiddenPayTypes = "0";
            // A new screen is opened so that the changed hiddenPayTypes is read again.
            checkout = openCheckout(ePay).get();
            assertEquals(R.drawable.noselect, drawableOf(checkout, R.id.alipay_select));
            assertEquals(R.drawable.selected, drawableOf(checkout, R.id.wexin_select));
            // Clicking the Alipay row moves the selection, so the two selector images swap
            // drawables.
            checkout.findViewById(R.id.item_alipay).performClick();
            assertEquals(R.drawable.selected, drawableOf(checkout, R.id.alipay_select));
            assertEquals(R.drawable.noselect, drawableOf(checkout, R.id.wexin_select));
        } finally {
            // Restores the values that init took from the server settings, so later tests in this
            // JVM see both rows and the discount line.
            ConfigStore.hiddenPayTypes = "";
            ConfigStore.showReduce = "1";
        }
    }

    @Test
    public void alipayOrderIsConfirmedQueriedAndReported() throws Exception {
        EPay ePay = TestHost.start(host);
        EPayActivity checkout = openCheckout(ePay).get();

        // unpaid, "未支付": the query runs and the listener hears nothing
        checkout.findViewById(R.id.go_pay).performClick();
        // The order and the Alipay call finish off the main thread, so the ConfirmDialog is
        // awaited rather than expected at once. With PayTask answering 6001, the dialog asks
        // whether the payment went through.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_btn_cancel).performClick();
        // Waits until the dialog is dismissed before asserting that nothing was reported.
        TestHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(heard.get());
        // The screen stays open after an unpaid answer, so the next go_pay click reuses it.
        assertFalse(checkout.isFinishing());

        // "支付完成" while the query answers 110 (busy): the result is not known yet, so a toast and no result
        TestHost.backend.busy("/api/v1/pay/query");
        checkout.findViewById(R.id.go_pay).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_btn_confirm).performClick();
        TestHost.await(() -> "系统错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared at once, since the same server instance serves every later test in this JVM.
        TestHost.backend.busy("");
        assertNull(heard.get());

        // unpaid, "支付完成": the query says unpaid and the listener hears FAIL_CODE
        checkout.findViewById(R.id.go_pay).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_btn_confirm).performClick();
        // The listener is called with the payId of the latest order, which lastPayId reads from
        // the server.
        TestHost.await(() -> heard.get() != null);
        // assertResult also checks that the orderId "o-1", userId "u-1", payType 1 and price 1250
        // given in openCheckout are echoed back.
        assertResult(TestHost.backend.lastPayId(), EPayResult.FAIL_CODE);

        // Alipay answers "9000" and the order is paid: SUCCESS_CODE
        heard.set(null);
        // The server numbers orders one after another, so the order this click places gets
        // lastPayId + 1.
        long lastPayId = TestHost.backend.lastPayId();
        PayTask.setResultStatus("9000");
        try {
            // PayTask's status is static, so it is set before this click and put back to 6001 in
            // finally.
            checkout.findViewById(R.id.go_pay).performClick();
            // the order is marked paid before the main looper runs on to Alipay and the query
            for (int i = 0; TestHost.backend.lastPayId() == lastPayId; i++) {
                // Polls every 10 ms, up to 1000 times (about 10 s), without idling the looper, so
                // the queued Alipay step cannot run before markPaid.
                assertTrue("timed out", i < 1000);
                Thread.sleep(10);
            }
            // The order is marked paid by id, so the query that follows the 9000 answer finds
            // SUCCESS.
            TestHost.backend.markPaid(lastPayId + 1);
            TestHost.await(() -> heard.get() != null);
        } finally {
            PayTask.setResultStatus("6001");
        }
        assertResult(lastPayId + 1, EPayResult.SUCCESS_CODE);
    }

    @Test
    public void wechatOrderRunsPageScriptAndOpensWechat() throws Exception {
        EPay ePay = TestHost.start(host);
        ActivityController<EPayActivity> controller = openCheckout(ePay);
        EPayActivity checkout = controller.get();
        WebView webView = checkout.findViewById(R.id.e_webview);

        // Choosing the WeChat row makes go_pay place a payType 2 order. The server's info for that
        // order is a weixin link, which the screen hands to the page script.
        checkout.findViewById(R.id.item_weixin).performClick();
        checkout.findViewById(R.id.go_pay).performClick();
        TestHost.await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        // The link reaches window.loadUrl, defined by pay.jsp, with its slashes escaped as \/. The
        // query string starts with the new payId.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(
                "javascript:window.loadUrl(\"weixin:\\/\\/wap\\/pay?payId=" + TestHost.backend.lastPayId() + "&"));

        // The page navigates to the weixin link through this client. Calling it directly tests
        // both branches without a real browser.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String wechatUrl = "weixin://wap/pay?prepayid=wx1";
        // Returning true keeps the WebView from loading the link; with WeChat absent, only a toast
        // is shown.
        assertTrue(client.shouldOverrideUrlLoading(webView, wechatUrl));
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checkout).getNextStartedActivity());

        // Registering WeChat's package name with the shadow PackageManager makes WeChat count as
        // installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(checkout.getPackageManager()).installPackage(wechat);
        assertTrue(client.shouldOverrideUrlLoading(webView, wechatUrl));
        // The link now opens as an ACTION_VIEW intent carrying the same URI.
        Intent opened = shadowOf(checkout).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(wechatUrl, opened.getDataString());

        // Coming back to the screen (pause, then resume) shows the ConfirmDialog, so the user can
        // say whether they paid.
        controller.pause().resume();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
    }

    @Test
    public void refusedOrderToastsAndTellsNothing() throws Exception {
        EPay ePay = TestHost.start(host);
        // The wrong token is in effect only during pay and screen creation. The order placed after
        // it is restored still fails, so the refusal stems from what was captured then.
        ePay.setToken("wrong");
        EPayActivity checkout;
        try {
            checkout = openCheckout(ePay).get();
        } finally {
            ePay.setToken(TestHost.TOKEN);
        }
        checkout.findViewById(R.id.go_pay).performClick();
        // A refused order ends in this toast, and the listener hears nothing.
        TestHost.await(() -> "订单创建失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(heard.get());
    }

    @Test
    public void closePayViewFinishesLastActivity() throws Exception {
        EPay ePay = TestHost.start(host);
        EPayActivity checkout = openCheckout(ePay).get();
        // closePayView finishes the open pay screen even when reached through getInstance with
        // that screen as the context.
        EPay.getInstance(checkout).closePayView();
        assertTrue(checkout.isFinishing());
    }

    /**
     * Calls pay as a host app does and builds the pay screen from the intent that pay started.
     */
    private ActivityController<EPayActivity> openCheckout(EPay ePay) {
        ePay.pay("会员", "月卡", 1250, "o-1", "u-1", "back-1", listener);
        // getNextStartedActivity also removes the intent from the queue, so each call sees only
        // the latest pay.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(EPayActivity.class.getName(), started.getComponent().getClassName());
        // setup drives create, start and resume, so the views and the WebView are ready when the
        // test reads them.
        return Robolectric.buildActivity(EPayActivity.class, started).setup();
    }

    private void assertResult(long payId, EPayResult result) {
        // Boxing gives Long for payId and Integer for 1 and 1250, matching the listener's types,
        // so assertEquals(Object, Object) sees equal values.
        Object[] expected = {payId, "o-1", "u-1", result, 1, 1250};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], heard.get()[i]);
        }
    }

    private static int drawableOf(Activity activity, int id) {
        // getCreatedFromResId gives the resource the image was set from, so selection state is
        // read without comparing bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
