/*
 * start does its work only once. The first call builds the settings, starts the server, points
 * both hosts at it and retries init until a sid is set; later calls just return EPay.getInstance.
 * await polls a condition every 10 ms for up to 10 s.
 */
package com.fentadex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fentadex.sdk.util.ConfigStore;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import stub.PayBackend;

/**
 * The host app's side of the tests: the backend stand-in, started once per test JVM (each test
 * class has its own), with the SDK's request hosts pointed at it.
 */
final class TestHost {

    static final String TOKEN = "token-7f3a";
    static final long APP_ID = 42;
    /**
     * Static, so it lives on across tests in the same JVM. A test must undo any busy path or token
     * it changes.
     */
    static PayBackend backend;

    /**
     * Starts the stand-in and initialises the SDK through EPay, as a host app does, once.
     */
    static EPay start(Activity activity) throws Exception {
        if (backend == null) {
            JSONObject settings = new JSONObject().put("payConfig", "").put("qq", "800123")
                    .put("showReduce", "1").put("contractInfo", "客服QQ：800123");
            backend = new PayBackend(TOKEN, APP_ID, settings);
            // referer can only be added once the server exists, because its URL carries the port
            // chosen at start. settings is the same object the server answers from, so the change
            // still reaches it.
            settings.put("referer", backend.url());
            ConfigStore.apiHost = backend.url();
            ConfigStore.shopHost = backend.url();
            // init is ignored while its request is pending and may be called again once one failed
            final EPay ePay = EPay.getInstance(activity);
            // init is called again on every poll until getSid is non-empty, so a first attempt
            // that failed is retried within the 10 s limit.
            await(() -> !ePay.init("open-1", TOKEN, "app-key-1", "ch-1").getSid().isEmpty());
        }
        return EPay.getInstance(activity);
    }

    /**
     * Waits for the request threads, running the main looper (where the SDK's Handlers answer).
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Idling after the sleep runs the Handler messages posted by request threads, so
            // callbacks run on this test thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
