/*
 * Single-method interface, so a method reference such as AtomicReference::set can serve as the
 * listener.
 */
package com.fentadex.sdk.listener;

/**
 * Implemented by the host app: hears the value that EPay.loadConfig asked for.
 */
public interface ConfigResultListener {
    void onSuccess(String value);
}
