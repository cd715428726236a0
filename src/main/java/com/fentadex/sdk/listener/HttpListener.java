/*
 * Callback base for HTTP results: only onSuccess must be implemented, and the other hooks do
 * nothing unless overridden.
 */
package com.fentadex.sdk.listener;

import org.json.JSONObject;

public abstract class HttpListener {
    public abstract void onSuccess (JSONObject json);

    public void onError(Exception e, boolean network) {

    }
    public void onHttpError(Exception e) {

    }
    public void onHttpSuccess(String result) {

    }
}
