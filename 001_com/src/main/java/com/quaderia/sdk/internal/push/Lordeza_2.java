package com.quaderia.sdk.internal.push;

import android.content.SharedPreferences;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.Incendio;
import com.quaderia.sdk.internal.events.Levicorpus;
import com.quaderia.sdk.internal.Pack;
import com.quaderia.sdk.internal.Reducio;

public final class Lordeza_2 {
    public Lordeza_2() {
        // Registers with Incendio.Lordeza() so the annotated handler below receives packets.
        Incendio.Lordeza().register(this);
    }

    @Subscribe
    public final void onGcmRegistered(Levicorpus.Lordeza_2 packet) {
        Pack.Lordeza();
        SharedPreferences preferences = Reducio.Lordeza(Pack.Flipendo());

        // Marks the device as registered only when the stored GCM.ID matches the packet. A missing
        // ID is read as "".
        if (preferences.getString("GCM.ID", "").equals(packet.Lordeza)) {
            preferences.edit().putBoolean("GCM.registered", true).commit();
        }
    }
}
