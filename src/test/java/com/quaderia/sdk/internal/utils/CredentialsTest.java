package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quaderia.sdk.internal.Reducio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The credentials are created once; the install id is read from the stored "idid" until set.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    @After
    public void tearDown() {
        Sectumsempra.instance = null;
        Reducio.Lordeza(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void createdOnceAndInstallIdComesFromStoredIdid() {
        Context context = RuntimeEnvironment.getApplication();
        Sectumsempra.instance = null;
        Reducio.Lordeza(context).edit().putString("idid", "stored-idid").commit();

        Sectumsempra credentials = Sectumsempra.Lordeza(context, "handle", "secret", 7, "native");

        assertNull(Sectumsempra.Lordeza(context, "other", "other", 8, "unity"));
        assertEquals("handle", Sectumsempra.Lordeza().Flipendo);
        assertEquals("stored-idid", credentials.Orchideous());
        credentials.Lordeza("new-idid");
        assertEquals("new-idid", credentials.Orchideous());
    }
}
