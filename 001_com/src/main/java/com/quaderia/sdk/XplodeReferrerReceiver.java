/*
 * Receives the install referrer broadcast and logs its referrer extra as a "referrer" event
 * through Xplode.logEvent. A missing extra or bundle is logged with a null value rather than
 * skipped.
 */
package com.quaderia.sdk;

import com.quaderia.sdk.internal.log.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class XplodeReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        String referrer = extras != null ? extras.getString("referrer") : null;

        Logger.verbose("Received referrer " + referrer);

        HashMap<String, String> metadata = new HashMap<String, String>();
        metadata.put("referrer", referrer);

        Xplode.logEvent(context, "referrer", metadata);
    }
}
