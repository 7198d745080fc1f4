/*
 * Tests that URLs stored in the SDK preferences replace the built-in endpoints. Both setUp and
 * tearDown reset the ApiConfig singleton, and tearDown also clears the preferences, so neither the
 * instance nor the stored URLs carry over to other tests.
 */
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
        // With the instance null, init must build a new config that reads the preferences written
        // in the test.
        ApiConfig.instance = null;
    }

    @After
    public void tearDown() {
        ApiConfig.instance = null;
        // commit writes at once, so the cleared preferences are in place before the next test
        // starts.
        SdkPreferences.get(context).edit().clear().commit();
    }

    @Test
    public void storedUrlsOverrideTheBuiltInOnes() {
        SdkPreferences.get(context).edit()
                .putString("core_url", "http://127.0.0.1:8080/core")
                .putString("analytics_url", "http://127.0.0.1:8080/analytics")
                .commit();

        ApiConfig.init(context);

        assertEquals("http://127.0.0.1:8080/core", ApiConfig.getInstance().coreUrl);
        assertEquals("http://127.0.0.1:8080/analytics", ApiConfig.getInstance().analyticsUrl);
    }
}
