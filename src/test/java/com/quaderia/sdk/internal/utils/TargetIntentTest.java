/*
 * Tests how UiUtils decides whether a Target can be opened and which intent it builds. The first
 * test registers an installed app for a view intent with the target's package and invoke link. It
 * expects canOpen to be true there and false for a target with nothing registered. The second test
 * registers only a store-page intent and expects a target with a referrer to produce that store
 * URL.
 */
package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quaderia.sdk.internal.promo.model.properties.Target;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A target counts as openable only when an app on the device resolves it; otherwise its intent
 * goes to the store page, carrying the referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetIntentTest {

    /**
     * Builds a ResolveInfo whose activity is packageName + ".Main", which is enough for the shadow
     * PackageManager to report a match.
     */
    private static ResolveInfo activity(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void targetOpensOnlyThroughAnAppThatResolvesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent invoke = new Intent(Intent.ACTION_VIEW);
        invoke.setPackage("org.game.installed");
        invoke.setData(Uri.parse("installedgame://open"));
        // Registered for ACTION_VIEW with the target's package and invoke link as data, so the
        // installed target's intent has a match.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(invoke, activity("org.game.installed"));

        Target installed = new Target(new JSONObject()
                .put("appNativeId", "org.game.installed").put("invokeLink", "installedgame://open"));
        // No invokeLink and nothing registered for this package, so it has no app to open it.
        Target missing = new Target(new JSONObject().put("appNativeId", "org.game.missing"));

        assertTrue(UiUtils.canOpen(context, installed));
        // The intent for a resolvable target carries the invoke link unchanged.
        assertEquals("installedgame://open", UiUtils.getIntentForTarget(context, installed).getDataString());
        assertFalse(UiUtils.canOpen(context, missing));
    }

    @Test
    public void unresolvedTargetGoesToTheStoreWithItsReferrer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent store = new Intent(Intent.ACTION_VIEW);
        // Only this store URL resolves. Its query has the app id, then referrer=promo taken from
        // the target's "referrer" field.
        store.setData(Uri.parse("market://details?id=org.game.missing&referrer=promo"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(store, activity("com.store"));

        Target missing = new Target(new JSONObject()
                .put("appNativeId", "org.game.missing").put("referrer", "promo"));

        Intent intent = UiUtils.getIntentForTarget(context, missing);
        assertNotNull(intent);
        assertEquals("market://details?id=org.game.missing&referrer=promo", intent.getDataString());
    }
}
