// Stand-in for the AIR runtime's FREContext (com.adobe.fre), written for this project from its
// callers. Not the real runtime. The host that plays the runtime hands it the activity with
// setActivity; status events are printed to System.out as "[AIR] code level" and kept in a list
// that the host can read. Override dispatchStatusEventAsync to route them elsewhere.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    private volatile Activity activity;

    private final List<String[]> dispatchedEvents = new ArrayList<String[]>();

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

    /** Sends a status event to the ActionScript side: here it is printed and recorded. */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (dispatchedEvents) {
            dispatchedEvents.add(new String[]{ code, level });
        }
        System.out.println("[AIR] " + code + " " + level);
    }

    /** The (code, level) pairs dispatched so far, oldest first. */
    public List<String[]> getDispatchedEvents() {
        synchronized (dispatchedEvents) {
            return new ArrayList<String[]>(dispatchedEvents);
        }
    }
}
