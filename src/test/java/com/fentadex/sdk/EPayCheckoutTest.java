package com.fentadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fentadex.sdk.activity.EPayActivity;
import com.fentadex.sdk.activity.R;
import com.fentadex.sdk.listener.PayResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EPayCheckoutTest {

    private final PayResultListener ignored = (activity, payId, orderId, userId, result, payType, price) -> { };

    @Test
    public void payStartsCheckoutShowingOrder() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EPay.getInstance(host).pay(" ", "body", 100, "o-1", "u-1", null, ignored);
        assertNull(shadowOf(host).getNextStartedActivity());

        EPay.getInstance(host).pay("会员", "月卡", 1250, "o-1", "u-1", null, ignored);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(EPayActivity.class.getName(), started.getComponent().getClassName());
        EPayActivity checkout = Robolectric.buildActivity(EPayActivity.class, started).setup().get();
        assertEquals("会员-月卡", ((TextView) checkout.findViewById(R.id.e_subject)).getText().toString());
        assertEquals("12.5", ((TextView) checkout.findViewById(R.id.e_price)).getText().toString());
    }
}
