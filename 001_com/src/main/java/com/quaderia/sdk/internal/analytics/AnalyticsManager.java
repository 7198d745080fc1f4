/*
 * Singleton that checks event names, stamps each event with the current time, and writes it to a
 * persistent event queue. It also schedules background uploads that move those events into
 * batches. initialize must run first, because getInstance returns null until then. The constructor
 * opens both queues on the IO thread, so an event tracked before the event queue is open is held
 * in memory and written after the next successful enqueue. scheduleUpload and unscheduleUpload
 * share the list of scheduled futures.
 */
package com.quaderia.sdk.internal.analytics;

import android.content.Context;
import android.text.TextUtils;
import com.squareup.tape.SerializedConverter;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.analytics.batch.BatchQueue;
import com.quaderia.sdk.internal.analytics.batch.OpenBatchQueueTask;
import com.quaderia.sdk.internal.analytics.events.Event;
import com.quaderia.sdk.internal.analytics.events.EventQueue;
import com.quaderia.sdk.internal.analytics.events.OpenEventQueueTask;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.AppCredentials;
import com.quaderia.sdk.internal.utils.StorageDirs;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ScheduledFuture;

public final class AnalyticsManager {

    /**
     * Guards the construction of instance and the isInitialized read.
     */
    static final Object LOCK = new Object();
    static AnalyticsManager instance;
    protected EventQueue permanentQueue;
    protected BatchQueue batchQueue;
    /**
     * Events whose enqueue failed, oldest first, drained by flushPending.
     */
    private LinkedList pendingEvents;
    /**
     * Equals 120000; it is the interval argument given to runInBackground for each scheduled
     * upload.
     */
    static int UPLOAD_INTERVAL = 2 * 60 * 1000;
    private ArrayList scheduledUploads;

    public AnalyticsManager() {
    }

    /**
     * Both queues take their directory from the same StorageDirs.getExternalCacheDir(context) call.
     */
    private AnalyticsManager(Context context) {
        File dir = StorageDirs.getExternalCacheDir(context);
        permanentQueue = new EventQueue(dir, new SerializedConverter());
        Logger.debug("Destination " + dir.getAbsolutePath());
        EventBus.getInstance().register(permanentQueue);
        // Opening runs on the IO thread, so the constructor returns before the queue is usable.
        // Until the queue is open, enqueue fails and track falls back to pendingEvents.
        TaskExecutor.getInstance().runOnIoThread(new OpenEventQueueTask(permanentQueue.file, permanentQueue.format));

        batchQueue = new BatchQueue(StorageDirs.getExternalCacheDir(context), new SerializedConverter());
        EventBus.getInstance().register(batchQueue);
        TaskExecutor.getInstance().runOnIoThread(new OpenBatchQueueTask(batchQueue.file, batchQueue.format));

        scheduledUploads = new ArrayList();
        pendingEvents = new LinkedList();
    }

    public static void initialize(Context context) {
        // The unlocked check skips the lock once an instance exists. The second check inside the
        // lock stops two concurrent first calls from each building an instance. Later calls ignore
        // their context.
        if (instance != null) {
            return;
        }

        synchronized (LOCK) {
            if (instance != null) {
                return;
            }
            instance = new AnalyticsManager(context);
        }
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return instance != null;
        }
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * With system true, "login" becomes "__/login". With system false, "login" passes the custom
     * pattern and becomes "__/custom/login". A custom name that begins with "__/" fails the custom
     * pattern and is dropped, as is any name containing a space.
     */
    public final void track(String eventName, Map customArgs, boolean system) {
        // System events live under "__/", custom ones under "__/custom/".
        if (system && !(eventName.matches("^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$"))) {
            eventName = "__/" + eventName;
        }

        if (!((system && eventName.matches("^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$")) || eventName.matches("^[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$"))) {
            Logger.verbose("Invalid event name: " + eventName + ". Please check that event name complies with this regular expression " + (system ? "^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$" : "^[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$"));
            return;
        }

        if (!system) {
            eventName = "__/custom/" + eventName;
        }

        // If enqueue returns false, the event is parked. On success, the new event enters the
        // queue ahead of any parked ones, which flushPending then appends in arrival order.
        Event event = new Event(System.currentTimeMillis(), eventName, customArgs);
        if (!permanentQueue.enqueue(event)) {
            Logger.debug("Permanent queue not initialized yet. Adding event to pending queue.");
            pendingEvents.add(event);
        } else {
            flushPending();
        }
    }

    /**
     * Moves every parked event into permanentQueue. Each event is peeked, then removed only after
     * enqueue has been called for it. The loop ends when peek returns null, which means the list
     * is empty.
     */
    private void flushPending() {
        boolean synced = true;
        while (synced) {
            Event event = (Event) pendingEvents.peek();
            if (event == null) {
                synced = false;
                continue;
            }
            Logger.debug("Uploading pending request...");
            permanentQueue.enqueue(event);
            try {
                pendingEvents.remove();
            } catch (NoSuchElementException e) {
            }
        }
    }

    public final void scheduleUpload() {
        String idid = AppCredentials.getInstance().getInstallId();
        // Without an idid no upload is scheduled. "2612" and "android" are sent as version and
        // platform.
        if (TextUtils.isEmpty(idid)) {
            Logger.debug("Unable to schedule service. Idid required");
            return;
        }
        Logger.debug("Upload service scheduled");
        String appHandle = AppCredentials.getInstance().handle;
        UploadTask uploadTask = new UploadTask(permanentQueue, batchQueue, idid, appHandle, "2612", "android");

        // Each call adds another future. Two endSession calls without a startSession between them
        // leave two uploads scheduled until unscheduleUpload runs.
        scheduledUploads.add(TaskExecutor.getInstance().runInBackground(uploadTask, UPLOAD_INTERVAL));
    }

    public final void unscheduleUpload() {
        Logger.debug("Upload service unscheduled");
        // cancel(true) also interrupts an upload that is already running. The list is emptied
        // afterwards.
        for (ScheduledFuture future : (ArrayList<ScheduledFuture>) scheduledUploads) {
            future.cancel(true);
        }
        scheduledUploads.clear();
    }
}
