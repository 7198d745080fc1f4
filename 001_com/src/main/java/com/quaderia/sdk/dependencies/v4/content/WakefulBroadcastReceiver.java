package com.quaderia.sdk.dependencies.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;

/**
 * Receiver that starts a service while holding a partial wake lock, so the device stays awake
 * until the service has handled the intent. The service hands the intent back to
 * completeWakefulIntent when done. A lock not released within a minute lapses by itself.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_LOCK_ID = WakefulBroadcastReceiver.class.getName() + ".lock";
    private static final long LOCK_TIMEOUT_MS = 60 * 1000L;

    private static final HashMap<Integer, PowerManager.WakeLock> heldLocks = new HashMap<Integer, PowerManager.WakeLock>();
    private static int lastLockId;

    /**
     * Starts the service named by the intent and keeps the device awake for it. Returns the
     * started service, or null when there is none (then no lock is taken).
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (heldLocks) {
            int id = ++lastLockId;
            intent.putExtra(EXTRA_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service == null) {
                return null;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WakefulBroadcastReceiver.class.getName() + ":" + service.getShortClassName());
            lock.setReferenceCounted(false);
            lock.acquire(LOCK_TIMEOUT_MS);
            heldLocks.put(id, lock);
            return service;
        }
    }

    /**
     * Releases the lock taken for this intent. Returns false for an intent not started through
     * startWakefulService.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (heldLocks) {
            PowerManager.WakeLock lock = heldLocks.remove(id);
            if (lock != null) {
                lock.release();
            }
            return true;
        }
    }
}
