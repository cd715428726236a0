package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay client, which would contact the payment provider: it pays nothing and
 * answers unpaid ("6001") unless a test's own call to setResultStatus says otherwise. Compiled with
 * the SDK, left out of its jar.
 */
public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay's payV2, ignores orderInfo and omits result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        return result;
    }

    /**
     * For tests only: the resultStatus that payV2 answers from now on.
     */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }
}
