/*
 * Wraps the map that Alipay's PayTask.payV2 returns and keeps only its resultStatus. A map without
 * that key leaves the status null.
 */
package com.fentadex.sdk.model;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    /**
     * @return 结果码，"9000"为支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
