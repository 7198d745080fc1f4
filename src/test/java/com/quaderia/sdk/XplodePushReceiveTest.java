/*
 * Checks that a GCM broadcast reaches XplodePushReceiver, which starts XplodePushService. When the
 * service handles the intent directly, it shows a notification built from the message's title,
 * description and picture, with the stored icon. The first push goes through the receiver, is
 * captured by the Robolectric shadow as a started service, and is then run through
 * buildIntentService. The second push, which has no title or description, is handed straight to
 * the service and must show nothing.
 */
package com.quaderia.sdk;

import android.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A GCM message reaches XplodePushReceiver, which hands it to XplodePushService: with a title and
 * a description it shows a notification with the picture from the message; without either it is
 * silent.
 */
@RunWith(RobolectricTestRunner.class)
public class XplodePushReceiveTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Extras passed as null are still put on the intent, so the service sees the keys with null
     * values.
     */
    private static Intent push(String title, String description, String bigImageUrl) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("type", "quaderia");
        push.putExtra("title", title);
        push.putExtra("description", description);
        push.putExtra("bigImageUrl", bigImageUrl);
        return push;
    }

    @Test
    public void showsAPushWithTextAndPictureAndNoneWithoutText() throws Exception {
        StandInServer server = StandInServer.start(0);
        Application app = SdkTestSupport.installAgainst(server);
        // What XplodePush.register stores.
        SdkPreferences.get(app).edit().putInt("GCM.icon", R.drawable.ic_dialog_info).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(push("Level 5 unlocked", "Come back and play", server.baseUrl() + "/img/landscape-1.png"));
        // The broadcast is delivered on the main looper, so the receiver runs only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started service without running it, so the test runs it itself
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XplodePushService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification exists as
        // soon as the call returns.
        Robolectric.buildIntentService(XplodePushService.class, started).create().handleIntent();

        Notification shown = shadowOf(notifications).getNotification(0);
        assertNotNull(shown);
        assertEquals("Level 5 unlocked", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The picture is fetched from the bigImageUrl that the test server serves.
        Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        assertTrue(picture.getWidth() > 0);
        assertEquals(R.drawable.ic_dialog_info, shown.icon);
        assertEquals("Xplode.Open", shadowOf(shown.contentIntent).getSavedIntent().getAction());

        // The shown notifications are cleared, so the count below covers only the second push.
        notifications.cancelAll();
        Robolectric.buildIntentService(XplodePushService.class, push(null, null, server.baseUrl() + "/img/landscape-1.png"))
                .create().handleIntent();
        // With neither title nor description, the service posts no notification.
        assertEquals(0, shadowOf(notifications).size());
    }
}
