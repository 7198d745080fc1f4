/*
 * Receives GCM broadcasts and hands each push message to XplodePushService as a wakeful service
 * start, so the device stays awake until the service calls completeWakefulIntent.
 */
package com.quaderia.sdk;

import com.quaderia.sdk.internal.log.Logger;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quaderia.sdk.dependencies.v4.content.WakefulBroadcastReceiver;

public class XplodePushReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug("Received message: " + intent);

        if (intent.getExtras() == null)
            return;

        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
            return;

        // Retargets the same intent, extras intact, to XplodePushService inside this app.
        intent.setComponent(new ComponentName(context.getPackageName(), XplodePushService.class.getName()));

        startWakefulService(context, intent);

        setResultCode(Activity.RESULT_OK);
    }
}
