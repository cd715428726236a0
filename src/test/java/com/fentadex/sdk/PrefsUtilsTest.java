/*
 * Checks that PrefsUtils stores and returns each value type (String, int, boolean, float, long)
 * unchanged, both in its default preferences and in a named file. A missing key must give back the
 * default.
 */
package com.fentadex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fentadex.sdk.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

    @Test
    public void typedValuesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // 9000000000L is beyond int range, so the long must come back as a long, not narrowed.
        Object[] values = {"open-1", 42, true, 1.5f, 9000000000L};
        Object[] defaults = {"", 0, false, 0f, 0L};
        for (int i = 0; i < values.length; i++) {
            PrefsUtils.putValue(context, "key" + i, values[i]);
            PrefsUtils.putValueInFile(context, "other", "key" + i, values[i]);
            assertEquals(values[i], PrefsUtils.getValue(context, "key" + i, defaults[i]));
            assertEquals(values[i], PrefsUtils.getValueFromFile(context, "other", "key" + i, defaults[i]));
            assertEquals(defaults[i], PrefsUtils.getValue(context, "absent" + i, defaults[i]));
        }
    }
}
