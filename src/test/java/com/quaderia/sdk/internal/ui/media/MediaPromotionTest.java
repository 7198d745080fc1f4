package com.quaderia.sdk.internal.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.SimpleXplodeListener;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The media promotion from the stand-in server's "media" breakpoint: its video is downloaded on
 * Wi-Fi, plays first when shown, and its end brings up the image with the replay control; one
 * whose video is null has none.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPromotionTest {

    /**
     * Stops the server the test started, once after all the tests.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theDownloadedVideoPlaysFirstThenTheImageShowsWithReplay() throws Exception {
        // Port 0 lets the server pick any free port.
        StandInServer server = StandInServer.start(0);
        Application app = SdkTestSupport.installAgainst(server);
        // Wi-Fi must be set before initialize, so the breakpoint load downloads the video.
        onWifi(app);
        final List<String> finished = new CopyOnWriteArrayList<String>();
        // Registered before initialize, and only records the breakpoint names passed to
        // onVideoPlaybackFinished.
        Xplode.addStatusListener(new SimpleXplodeListener() {
            @Override
            public void onVideoPlaybackFinished(String breakpoint) {
                finished.add(breakpoint);
            }
        });
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        SdkTestSupport.runUntil(Xplode::isInitialized);

        // Loading the breakpoints on Wi-Fi downloads the video into the video cache.
        final String videoUrl = server.baseUrl() + "/video/clip.mp4";
        SdkTestSupport.runUntil(() -> MediaCache.isMediaDownloaded(app, videoUrl));
        assertTrue("the video was not downloaded", MediaCache.isMediaDownloaded(app, videoUrl));
        // Exactly one download of the clip.
        assertEquals(1, server.requests("clip.mp4").size());

        // Cleared so that awaitRequest returns the presentation of this showing.
        server.clearRequests();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Xplode.onResume(host);
        ActivityController<PromotionActivity> screen = show(host, "media");
        VideoView video = find(screen.get().getWindow().getDecorView(), VideoView.class);
        assertNotNull("no video on the screen", video);
        ImageView image = imageOf(screen.get());
        View replay = screen.get().findViewById(200);
        // While the video plays, the image stays hidden.
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(Boolean.TRUE, awaitRequest(server, "promo_present").json().get("videoPresented"));

        // The platform's player, told the clip's length, prepares and plays it to its end.
        ShadowVideoView playback = Shadow.extract(video);
        // The video view has been told to start, but the shadow plays nothing by itself.
        assertEquals(ShadowVideoView.START, playback.getCurrentVideoState());
        // The screen plays the clip from a local file, so the URI's path is the key for the
        // player's media info.
        String path = Uri.parse(playback.getVideoURIString()).getPath();
        // Gives the shadow player a 3000 ms duration for that path, so that the player can be
        // given this data source and prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Calls the view's own prepared listener with this player, and hooks its completion
        // listener, as the platform would.
        playback.getOnPreparedListener().onPrepared(player);
        player.setOnCompletionListener(playback.getOnCompletionListener());
        player.start();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(finished.isEmpty());
        // The clip ends 3 s on; its progress animation takes the main clock there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Runs the tasks posted at the end of playback.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener was called once, with the breakpoint's name.
        assertEquals("[media]", finished.toString());
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, replay.getVisibility());

        // Replay reports the presentation again, with the video, and plays it from the start.
        server.clearRequests();
        // Clears requests first so the presentation found is the replay's.
        replay.performClick();
        assertEquals(Boolean.TRUE, awaitRequest(server, "promo_present").json().get("videoPresented"));
        assertEquals(View.VISIBLE, video.getVisibility());
        // Replay starts the video view again from its START state.
        assertEquals(ShadowVideoView.START, playback.getCurrentVideoState());
        screen.get().finish();
        screen.pause().stop().destroy();
    }

    @Test
    public void aVideoSetToNullMeansAMediaPromotionWithoutVideo() throws Exception {
        // The data file is read relative to the working directory.
        String data = new String(Files.readAllBytes(Paths.get("stubs/data/promotions.json")), StandardCharsets.UTF_8);
        JSONObject promotion = new JSONObject(data).getJSONObject("media").getJSONObject("promotion");
        // Sets the presentation's video to JSON null before parsing.
        promotion.getJSONObject("presentation").put("video", JSONObject.NULL);

        assertNull(((MediaPromotion) Promotion.fromJson(promotion.toString())).video);
    }

    /**
     * Reports an active Wi-Fi connection to the SDK through the shadow ConnectivityManager.
     */
    static void onWifi(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Shows the breakpoint from the resumed host activity and starts the screen with the SDK's intent. */
    static ActivityController<PromotionActivity> show(Activity host, String breakpoint) throws Exception {
        // The host must already be resumed and reported to the SDK.
        Xplode.showPromotion(host, breakpoint);
        Intent shown = null;
        long deadline = System.currentTimeMillis() + 60000;
        while (shown == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shown = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("the promotion was not shown", shown);
        // setup() creates, starts and resumes the screen with the SDK's intent, and the idle runs
        // the tasks it posted.
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, shown).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The promotion image: the full-size ImageView (the replay control is the other one). */
    static ImageView imageOf(Activity activity) {
        // Only the direct children of view 100's parent are searched.
        ViewGroup root = (ViewGroup) activity.findViewById(100).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Both the image and the replay control are ImageViews; id 200 is the replay control.
            if (child instanceof ImageView && child.getId() != 200) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Request awaitRequest(StandInServer server, String endpoint) throws InterruptedException {
        // Polls until the endpoint has a request and returns the first one recorded since the last
        // clearRequests.
        SdkTestSupport.runUntil(() -> !server.requests(endpoint).isEmpty());
        assertTrue("no " + endpoint + " request", !server.requests(endpoint).isEmpty());
        return server.requests(endpoint).get(0);
    }
}
