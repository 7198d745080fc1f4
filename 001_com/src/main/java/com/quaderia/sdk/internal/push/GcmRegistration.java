package com.quaderia.sdk.internal.push;

import android.content.SharedPreferences;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PushEvents;

public final class GcmRegistration {
    public GcmRegistration() {
        // Registers with EventBus.getInstance() so the annotated handler below receives events.
        EventBus.getInstance().register(this);
    }

    @Subscribe
    public final void onGcmRegistered(PushEvents.PushRegisteredEvent event) {
        XplodeCore.getInstance();
        SharedPreferences preferences = SdkPreferences.get(XplodeCore.getContext());

        // Marks the device as registered only when the stored GCM.ID matches the event. A missing
        // ID is read as "".
        if (preferences.getString("GCM.ID", "").equals(event.token)) {
            preferences.edit().putBoolean("GCM.registered", true).commit();
        }
    }
}
