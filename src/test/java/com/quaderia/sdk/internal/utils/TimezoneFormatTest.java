package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The X-Quaderia-Timezone value: the offset in hours with a sign and one decimal.
 */
@RunWith(RobolectricTestRunner.class)
public class TimezoneFormatTest {

    @Test
    public void offsetIsSignedHoursWithOneDecimal() throws Exception {
        // The zone is captured when the class loads, so the test swaps the captured zone.
        Field zone = TimezoneFormatter.class.getDeclaredField("timeZone");
        zone.setAccessible(true);
        Object captured = zone.get(null);
        try {
            zone.set(null, TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("+5.5", TimezoneFormatter.offsetString());
            zone.set(null, TimeZone.getTimeZone("America/Sao_Paulo"));
            assertEquals("-3.0", TimezoneFormatter.offsetString());
            zone.set(null, TimeZone.getTimeZone("UTC"));
            assertEquals("+0.0", TimezoneFormatter.offsetString());
        } finally {
            zone.set(null, captured);
        }
    }
}
