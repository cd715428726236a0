/*
 * Reports a payment, echoing the caller's orderId, userId and price in cents (1250 shows as 12.5)
 * with the payId, channel code and result.
 */
package com.fentadex.sdk.listener;

import android.app.Activity;

import com.fentadex.sdk.enums.EPayResult;

/**
 * Implemented by the host app: hears the result of a payment started with EPay.pay.
 */
public interface PayResultListener {
    void onFinish(Activity activity, Long payId, String orderId, String userId, EPayResult result, Integer payType, Integer price);
}
