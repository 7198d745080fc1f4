package com.quaderia.sdk.internal.ui;

import android.os.Bundle;

import com.quaderia.sdk.internal.promo.model.properties.Target;

/**
 * The screen of one promotion kind, driven by PromotionActivity: the activity builds the views,
 * then hands its lifecycle, back key, dismissal, state saving and app clicks to this.
 */
public interface PromotionController {

    /**
     * The views are built; savedInstanceState is null on first creation. presentedTime is when the
     * promotion was first shown, in ms.
     */
    void onCreate(Bundle savedInstanceState, long presentedTime);

    /**
     * The activity resumed.
     */
    void onResume();

    /**
     * The activity paused.
     */
    void onPause();

    /**
     * The activity is being destroyed.
     */
    void onDestroy();

    /**
     * The back key was pressed; the activity does not finish by itself.
     */
    boolean onBackPressed();

    /**
     * Writes the screen's state, read back in onCreate(Bundle, long) after recreation.
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * The promotion is dismissed: close the screen.
     */
    void onDismissed();

    /**
     * The app of target was opened; position is -1 when the click has none.
     */
    void onAppOpened(Target target, int position);
}
