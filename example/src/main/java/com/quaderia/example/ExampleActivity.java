/*
 * Activity of the example game, which ExampleRun starts under Robolectric after the engine hosts
 * have run and then drives through the SDK calls; its lifecycle methods pass each step on to
 * Xplode.
 */
package com.quaderia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeListener;

/**
 * The game's part: it initialises the SDK with its app handle and secret, listens to the SDK's
 * callbacks and tells the SDK when it resumes and pauses.
 */
public class ExampleActivity extends Activity {

    /**
     * EngineHosts passes the same handle and secret to XPL_initialize.
     */
    static final String HANDLE = "demo-handle";
    static final String SECRET = "demo-secret";

    /**
     * Prints each callback prefixed with "callback", so these lines stand apart from ExampleRun's
     * "result" lines in the output.
     */
    final XplodeListener listener = new XplodeListener() {
        public boolean onPromotionPresent(String breakpoint) {
            System.out.println("callback onPromotionPresent(" + breakpoint + ")");
            return true;
        }

        public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
            System.out.println("callback onPromotionPresentFailed(" + breakpoint + ", " + reason + ")");
        }

        public void onPromotionPresentCancelled(String breakpoint) {
            System.out.println("callback onPromotionPresentCancelled(" + breakpoint + ")");
        }

        public void onPromotionClosed(String breakpoint) {
            System.out.println("callback onPromotionClosed(" + breakpoint + ")");
        }

        public void onPromotionClicked(String breakpoint) {
            System.out.println("callback onPromotionClicked(" + breakpoint + ")");
        }

        public void onVideoPlaybackFinished(String breakpoint) {
            System.out.println("callback onVideoPlaybackFinished(" + breakpoint + ")");
        }

        public void onSDKInitialized(boolean knownBreakpoints) {
            System.out.println("callback onSDKInitialized(" + knownBreakpoints + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // Added before initialize, so the listener is in place for whatever initialisation
        // reports.
        Xplode.addStatusListener(listener);
        // Initialisation finishes later; ExampleRun waits for it with
        // runUntil(Xplode::isInitialized).
        Xplode.initialize(this, HANDLE, SECRET);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume, so the SDK sees the activity already resumed.
        Xplode.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ExampleRun's controller.pause() ends up here before its three-minute idle for the
        // analytics upload.
        Xplode.onPause(this);
    }
}
