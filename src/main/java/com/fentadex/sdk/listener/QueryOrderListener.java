/*
 * On a refused query, message carries the server's own text, such as its signature error, and paid
 * is false.
 */
package com.fentadex.sdk.listener;

import com.fentadex.sdk.bean.QueryOrderModel;

/**
 * Implemented by the host app: hears the answer of EPay.queryOrder; the model is null on failure.
 */
public interface QueryOrderListener {
    void onFinish(boolean paid, String message, QueryOrderModel model);
}
