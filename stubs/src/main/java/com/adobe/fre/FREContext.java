// Stand-in for the AIR runtime's FREContext (com.adobe.fre), written for this project from its
// callers. Not the real runtime. The host that plays the runtime hands it the activity with
// setActivity; status events are printed to System.out as "[AIR] code level". Override
// dispatchStatusEventAsync to route them elsewhere.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    private volatile Activity activity;

    /** The functions this context offers, by the name the ActionScript side calls. */
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The activity the AIR application runs in, as given by the host; null until set. */
    public Activity getActivity() {
        return activity;
    }

    /** Called by the host that plays the AIR runtime. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Sends a status event to the ActionScript side: here it is printed. */
    public void dispatchStatusEventAsync(String code, String level) {
        System.out.println("[AIR] " + code + " " + level);
    }
}
