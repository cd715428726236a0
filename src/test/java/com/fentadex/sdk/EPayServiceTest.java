/*
 * Checks the SDK's service calls without the pay screen: init's argument check and the config it
 * stores, loadConfig lookups, and order queries that come back paid, unpaid and refused. Orders
 * are placed by posting straight to /api/v1/pay/pre with the SDK's own RequestBuilder and
 * HttpClient, so the query tests know the payId. All tests share the static ConfigStore and the
 * single PayBackend that TestHost keeps per JVM.
 */
package com.fentadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentadex.sdk.bean.QueryOrderModel;
import com.fentadex.sdk.enums.PayTypeEnum;
import com.fentadex.sdk.listener.HttpListener;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.util.ConfigStore;
import com.fentadex.sdk.util.HttpClient;
import com.fentadex.sdk.util.PayParams;
import com.fentadex.sdk.util.RequestBuilder;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * init runs first (name order): its blank-argument check needs an SDK that is not initialised yet.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EPayServiceTest {

    /**
     * Host Activity whose context is passed to getInstance; JUnit builds a new one for each test.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initFillsConfigFromAnswerAndRejectsBlank() throws Exception {
        assertThrows(RuntimeException.class, () -> EPay.getInstance(host).init("open-1", " ", "app-key-1", "ch-1"));
        assertTrue(ConfigStore.getBaseUrl().startsWith("https://"));
        // nothing answers on port 1, so this init fails and start's init must still be taken
        ConfigStore.apiHost = "http://127.0.0.1:1";
        EPay.getInstance(host).init("open-1", TestHost.TOKEN, "app-key-1", "ch-1");
        EPay ePay = TestHost.start(host);
        // A successful init leaves a non-empty session id, which is also copied into
        // ConfigStore.sid.
        assertFalse(ePay.getSid().isEmpty());
        assertEquals(ePay.getSid(), ConfigStore.sid);
        // The payConfig "" from the settings becomes hiddenPayTypes, and showReduce "1" makes
        // isDiscountShown true.
        assertEquals("", ConfigStore.hiddenPayTypes);
        assertEquals("800123", ConfigStore.qq);
        assertTrue(ConfigStore.isDiscountShown());
        assertEquals("客服QQ：800123", ConfigStore.contractInfo);
        // After init, the base URL is the local server's, the same one pay.jsp is loaded from.
        assertEquals(TestHost.backend.url(), ConfigStore.getBaseUrl());
    }

    @Test
    public void loadConfigAnswersKeyValue() throws Exception {
        EPay ePay = TestHost.start(host);
        AtomicReference<String> qq = new AtomicReference<>();
        AtomicReference<String> missing = new AtomicReference<>();
        AtomicReference<String> empty = new AtomicReference<>();
        // Lookups answer asynchronously, through the main looper, hence the await below.
        ePay.loadConfig("qq", qq::set);
        ePay.loadConfig("missing", missing::set);
        // An empty key never calls back, so only the other two lookups are awaited and this one
        // stays null.
        ePay.loadConfig("", empty::set);
        TestHost.await(() -> qq.get() != null && missing.get() != null);
        assertEquals("800123", qq.get());
        // A key missing from the settings is answered with "" rather than null.
        assertEquals("", missing.get());
        assertNull(empty.get());
    }

    @Test
    public void queryOrderReportsPaidStatus() throws Exception {
        EPay ePay = TestHost.start(host);
        // placeOrder returns the payId the server assigned, so the query targets a known unpaid
        // order.
        long payId = placeOrder(ePay);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        ePay.queryOrder(payId, (paid, message, model) -> answer.set(new Object[]{paid, message, model}));
        TestHost.await(() -> answer.get() != null);
        // A new order is unpaid, yet the model still comes back with the stored orderId and the
        // app id.
        assertEquals(false, answer.get()[0]);
        QueryOrderModel model = (QueryOrderModel) answer.get()[2];
        assertEquals("o-9", model.getOrderId());
        assertEquals(Long.valueOf(TestHost.APP_ID), model.getAppId());

        // markPaid sets the stored status to SUCCESS, and a second query with a new listener sees
        // it.
        TestHost.backend.markPaid(payId);
        answer.set(null);
        ePay.queryOrder(payId, (paid, message, model2) -> answer.set(new Object[]{paid, message, model2}));
        TestHost.await(() -> answer.get() != null);
        assertEquals(true, answer.get()[0]);
        assertEquals("SUCCESS", ((QueryOrderModel) answer.get()[2]).getPayStatus());

        // A payId of 0 is rejected at call time with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ePay.queryOrder(0L, (paid, message, model3) -> { }));
    }

    @Test
    public void queryOrderWithWrongTokenReportsServerMessage() throws Exception {
        EPay ePay = TestHost.start(host);
        long payId = placeOrder(ePay);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Only the token differs, so the server's sign check fails. The token is restored in
        // finally because the SDK instance outlives this test.
        ePay.setToken("wrong");
        try {
            ePay.queryOrder(payId, (paid, message, model) -> answer.set(new Object[]{paid, message, model}));
            TestHost.await(() -> answer.get() != null);
        } finally {
            ePay.setToken(TestHost.TOKEN);
        }
        assertEquals(false, answer.get()[0]);
        // The server's msg text is passed through as message, and the model stays null.
        assertEquals("签名错误", answer.get()[1]);
        assertNull(answer.get()[2]);
    }

    /**
     * Places an order at the stand-in as the pay screen does, and returns its payId.
     */
    private static long placeOrder(EPay ePay) throws Exception {
        PayModel model = new PayModel();
        model.setSubject("会员");
        model.setBody("月卡");
        model.setPrice(100);
        model.setOrderId("o-9");
        // basePara carries the initialised SDK's session parameters, encoded with PayParams.
        model.setBasePara(PayParams.encode(RequestBuilder.buildSidParams(ePay)));
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // RequestBuilder signs the request. ALIPAY makes payType 1, so the server's info is a
        // plain query string, not a weixin link.
        HttpClient.postAsync(ConfigStore.shopHost + "/api/v1/pay/pre", RequestBuilder.buildOrderParams(model, PayTypeEnum.ALIPAY), new HttpListener() {
            @Override
            public void onSuccess(JSONObject json) {
                answer.set(json);
            }
        });
        TestHost.await(() -> answer.get() != null);
        // A refused order has no data object, so getJSONObject throws JSONException here and fails
        // the test.
        return answer.get().getJSONObject("data").getLong("payId");
    }
}
