package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quaderia.sdk.internal.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API endpoints come from the SDK preferences when set there.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Obliviate.instance = null;
    }

    @After
    public void tearDown() {
        Obliviate.instance = null;
        SdkPreferences.get(context).edit().clear().commit();
    }

    @Test
    public void storedUrlsOverrideTheBuiltInOnes() {
        SdkPreferences.get(context).edit()
                .putString("core_url", "http://127.0.0.1:8080/core")
                .putString("analytics_url", "http://127.0.0.1:8080/analytics")
                .commit();

        Obliviate.Lordeza(context);

        assertEquals("http://127.0.0.1:8080/core", Obliviate.Lordeza().Tergeo);
        assertEquals("http://127.0.0.1:8080/analytics", Obliviate.Lordeza().Flipendo);
    }
}
