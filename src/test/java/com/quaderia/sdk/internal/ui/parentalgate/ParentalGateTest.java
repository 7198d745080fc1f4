package com.quaderia.sdk.internal.ui.parentalgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaderia.sdk.SdkTestSupport;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * With the breakpoint's parentalGate set (the stand-in server's "interstitial_gate"), a tap on
 * the promoted app asks for three numbers first: a wrong answer opens nothing and clears the
 * entry, the dismiss timeout keeps the promotion while the puzzle shows, and the right answer
 * opens the app.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring: the rating stars are sized from the glyph's bounds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentalGateTest {

    /**
     * Registered below as resolvable, and compared at the end with the data of the intent that was
     * started, so both checks rest on this one string.
     */
    private static final String STORE_PAGE =
            "market://details?id=com.quaderia.sample.puzzle&referrer=utm_source=stand-in";
    /**
     * Index i holds the word for i + 1, so indexOf + 1 turns "ONE" into 1. A word not in the list
     * gives -1 + 1 = 0, which matches no key, so tap fails at once.
     */
    private static final List<String> DIGITS =
            Arrays.asList("ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE");

    /**
     * Runs once after every test in the class, so the server started inside the test is not left
     * running for later classes.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void wrongAnswerOpensNothingAndTheRightOneOpensTheApp() throws Exception {
        Application app = SdkTestSupport.installAgainst(StandInServer.start(0));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Details";
        // Without an activity resolving the store page, the right answer would have nothing to
        // open and the last checks could not pass.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), store);
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        // The promotion can only be shown once the SDK reports it is initialised.
        SdkTestSupport.runUntil(Xplode::isInitialized);

        PromotionActivity screen = SdkTestSupport.showFromResumedGame("interstitial_gate");

        // Clicks the view with id 800 on the shown screen.
        screen.findViewById(800).performClick();
        // Runs the main-looper work the click posted, so the dialog is showing before the
        // assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, so the click alone opened no activity.
        assertNull("opened before the puzzle was solved", shadowOf(screen).getNextStartedActivity());
        assertTrue("no puzzle", NumberPuzzleDialog.dialog != null && NumberPuzzleDialog.dialog.isShowing());

        List<View> views = new ArrayList<View>();
        collect(NumberPuzzleDialog.dialog.getWindow().getDecorView(), views);
        int[] answer = null;
        TextView entry = null;
        // collect lists a parent before its children and the children by index, so the views come
        // in layout order and the entry is found after the numbers text.
        for (View view : views) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
            if (text.matches("[A-Z]+ [A-Z]+ [A-Z]+")) {
                String[] words = text.split(" ");
                // For example, "FOUR TWO NINE" gives {4, 2, 9}.
                answer = new int[] {DIGITS.indexOf(words[0]) + 1, DIGITS.indexOf(words[1]) + 1, DIGITS.indexOf(words[2]) + 1};
            } else if (answer != null && entry == null && view instanceof TextView && !(view instanceof Button)) {
                // The entry line comes right below the numbers.
                entry = (TextView) view;
            }
        }
        // Fails here if no TextView held three upper-case words separated by single spaces.
        assertNotNull("no numbers to tap", answer);

        // A wrong first number: nothing opens, and after the shake the entry is cleared.
        tap(views, answer[0] % 9 + 1);
        // Only the first digit is wrong. answer[0] % 9 + 1 maps 4 to 5 and 9 to 1, so it always
        // differs from the right digit and stays within the keys 1 to 9.
        tap(views, answer[1]);
        tap(views, answer[2]);
        // Checked before the looper runs. Right after the taps the entry still shows one asterisk
        // per digit, and only the later looper run clears it.
        assertEquals("***", entry.getText().toString());
        // The dismiss timeout (10 s) passes meanwhile; the promotion stays while the puzzle shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven seconds runs past the 10 s timeout and lets the shake finish before these checks.
        assertNull("opened on a wrong answer", shadowOf(screen).getNextStartedActivity());
        assertEquals("", entry.getText().toString());
        assertFalse("closed while the puzzle showed", screen.isFinishing());

        tap(views, answer[0]);
        tap(views, answer[1]);
        tap(views, answer[2]);
        // Read right after the third tap with no looper run, so the start happens on the click
        // itself.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the right answer opened nothing", opened);
        assertEquals(STORE_PAGE, opened.getDataString());
        // One second of looper time lets the dialog close before its state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the puzzle is still up", NumberPuzzleDialog.dialog.isShowing());
        assertFalse("closed although the app was opened", screen.isFinishing());
    }

    /**
     * Clicks the first Button whose text is the number in decimal. If no key carries it, an
     * AssertionError names the number.
     */
    private static void tap(List<View> views, int number) {
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(Integer.toString(number))) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + number);
    }

    /**
     * Adds the view before its children, and recurses into each ViewGroup child by index.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
