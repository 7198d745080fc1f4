package com.quaderia.sdk.internal.utils.tasks;

import android.content.Context;

import java.io.File;

/**
 * The cache flush an app_start reply asks for (cacheFlush): deletes the cached breakpoints and the
 * cached media files.
 */
public final class CacheFlushTask implements Runnable {

    private final Context context;

    public CacheFlushTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File[] breakpoints = com.quaderia.sdk.internal.promo.PromotionLoader.getBreakpointDirectory(context).listFiles();
        if (breakpoints != null) {
            for (File file : breakpoints) {
                file.delete();
            }
        }
        com.quaderia.sdk.internal.promo.MediaCache.clearAll(context);
        com.quaderia.sdk.internal.log.Logger.debug("Promotion cache flushed.");
    }
}
