/*
 * A single Robolectric test of retrying a media download after its connection is refused. On a
 * slow mobile network, breakpoint loading leaves the video undownloaded, so the shown promotion
 * has no VideoView and shows its image. The server is then stopped, a download task is started in
 * the background, and a subscriber on the SDK's event bus records each failure's retry count and
 * main-clock time. advanceTo steps the paused main clock to exact times and waits in real time for
 * the background attempts, which pins the retry delays to the millisecond. Restarting the server
 * on the same port lets the next retry succeed; screen helpers come from MediaPromotionTest.
 */
package com.quaderia.sdk.internal.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.VideoView;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.utils.tasks.EnqueueMediaDownloadTask;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.StandInServer;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A media promotion whose video is not downloaded shows its image at once; a download the
 * stand-in refuses is tried again after a growing delay on the main clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadRetryTest {

    /**
     * Stops whichever server is current, which after the restart is the second one.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void withoutTheVideoTheImageShowsAtOnceAndARefusedDownloadIsRetriedLater() throws Exception {
        StandInServer server = StandInServer.start(0);
        // The port is kept so that the restarted server answers at the same base URL as videoUrl.
        int port = server.port();
        final String videoUrl = server.baseUrl() + "/video/clip.mp4";
        Application app = SdkTestSupport.installAgainst(server);
        // On a slow mobile network the video is not downloaded with the breakpoints.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // An EDGE mobile connection, set before initialize, so the breakpoint load skips the
        // video.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(() -> PromotionLoader.loadBreakpoint(app, "media") != null);
        assertNotNull("the media breakpoint was not loaded", PromotionLoader.loadBreakpoint(app, "media"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(host);
        ActivityController<PromotionActivity> screen = MediaPromotionTest.show(host, "media");
        // With no downloaded video, the screen has no VideoView at all.
        assertNull(MediaPromotionTest.find(screen.get().getWindow().getDecorView(), VideoView.class));
        assertEquals(View.VISIBLE, MediaPromotionTest.imageOf(screen.get()).getVisibility());
        // View 200 is the replay control, which stays hidden when there is no video.
        assertEquals(View.INVISIBLE, screen.get().findViewById(200).getVisibility());
        assertTrue(server.requests("clip.mp4").isEmpty());
        screen.get().finish();
        screen.pause().stop().destroy();
        // Runs one second of main-clock tasks so the closed screen's work finishes before the
        // failures are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The stand-in goes away, so the download's connection is refused.
        StandInServer.stop();
        final List<long[]> failedAttempts = new CopyOnWriteArrayList<long[]>();
        // Records each failure as [retry count, main-clock uptime]; the list can be added to while
        // the test reads it.
        Object failures = new Object() {
            @Subscribe
            public void onFailed(PromotionEvents.MediaContentLoadFailedEvent event) {
                failedAttempts.add(new long[] { event.retryCount, SystemClock.uptimeMillis() });
            }
        };
        // Unregistered in the finally block below so the subscriber does not stay on the shared
        // bus after the test.
        EventBus.getInstance().register(failures);
        try {
            TaskExecutor.getInstance().runInBackground(
                    new EnqueueMediaDownloadTask(new WeakReference(app), 0, "media", videoUrl));
            SdkTestSupport.runUntil(() -> failedAttempts.size() == 1);
            assertEquals(1, failedAttempts.size());
            // The first failure carries retry count 0.
            assertEquals(0, failedAttempts.get(0)[0]);

            // The first retry waits 150 ms on the main clock, the second 750 ms.
            advanceTo(failedAttempts.get(0)[1] + 149, failedAttempts, 1);
            advanceTo(failedAttempts.get(0)[1] + 150, failedAttempts, 2);
            // The second failure carries retry count 2.
            assertEquals(2, failedAttempts.get(1)[0]);

            StandInServer.start(port);
            // The server is back up, but 749 ms after the second failure no request for the clip
            // may have arrived yet.
            advanceTo(failedAttempts.get(1)[1] + 749, failedAttempts, 2);
            assertTrue(StandInServer.current().requests("clip.mp4").isEmpty());
            // The last millisecond reaches 750 ms, so the retry runs and this time succeeds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            SdkTestSupport.runUntil(() -> MediaCache.isMediaDownloaded(app, videoUrl));
            assertTrue("the retried download did not land", MediaCache.isMediaDownloaded(app, videoUrl));
            assertEquals(1, StandInServer.current().requests("clip.mp4").size());
            // The success adds no third failure.
            assertEquals(2, failedAttempts.size());
        } finally {
            EventBus.getInstance().unregister(failures);
        }
    }

    /** Moves the main clock on to the given time and waits a moment in real time for the attempts it started. */
    private static void advanceTo(long uptime, List<long[]> failedAttempts, int expected) throws Exception {
        // The main clock only moves forward, so a target already passed fails here instead of
        // being skipped.
        assertTrue("the clock is past " + uptime, SystemClock.uptimeMillis() <= uptime);
        // Idles exactly the gap; for example, a clock at failure + 149 and a target of failure +
        // 150 idles 1 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
        long deadline = System.currentTimeMillis() + 60000;
        // Attempts run off the main looper, so this waits in real time for the expected count.
        while (failedAttempts.size() < expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // An extra 300 ms of real time lets any unexpected extra attempt show up in the count
        // below.
        Thread.sleep(300);
        assertEquals(expected, failedAttempts.size());
    }
}
