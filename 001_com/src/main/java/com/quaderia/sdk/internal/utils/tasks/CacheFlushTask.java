package com.quaderia.sdk.internal.utils.tasks;

import android.content.Context;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.PromotionLoader;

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
        File[] breakpoints = PromotionLoader.getBreakpointDirectory(context).listFiles();
        if (breakpoints != null) {
            for (File file : breakpoints) {
                file.delete();
            }
        }
        MediaCache.clearAll(context);
        Logger.debug("Promotion cache flushed.");
    }
}
