package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hash, hex, time and activity-key helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtegoTest {

    @Test
    public void hashesGiveLowerCaseHexOfKnownVectors() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Protego.Lordeza("abc".getBytes("UTF-8"), "md5"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Protego.Lordeza("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Protego.Orchideous("abc"));
    }

    @Test
    public void hexEncodesTwoDigitsPerByte() {
        assertEquals("000f10ff", Protego.Lordeza(new byte[] { 0x00, 0x0f, 0x10, (byte) 0xff }));
    }

    @Test
    public void timeIsIso8601InUtc() {
        assertEquals("1970-01-01T00:00:00.000Z", Protego.Lordeza(0L));
        assertEquals("2014-01-20T14:38:56.789Z", Protego.Lordeza(1390228736789L));
    }

    @Test
    public void activityKeyIsStablePerInstanceAndDistinctBetweenInstances() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();

        assertEquals(Protego.Lordeza(first), Protego.Lordeza(first));
        assertNotEquals(Protego.Lordeza(first), Protego.Lordeza(second));
    }
}
