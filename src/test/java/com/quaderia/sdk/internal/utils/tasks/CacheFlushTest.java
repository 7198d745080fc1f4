/*
 * Tests that CacheFlushTask.run empties both the breakpoint cache directory and the video
 * directory. It creates one file in each first, then expects no files to remain in either
 * directory.
 */
package com.quaderia.sdk.internal.utils.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.quaderia.sdk.internal.promo.PromotionLoader;

import com.quaderia.sdk.internal.utils.StorageDirs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache flush deletes the cached breakpoints and media files.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFlushTest {

    @Test
    public void flushDeletesCachedBreakpointsAndMedia() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File breakpoints = PromotionLoader.getBreakpointDirectory(context);
        File media = StorageDirs.getVideoDir(context);
        assertTrue(new File(breakpoints, "level_end").createNewFile());
        // The nanoTime prefix keeps the name new on each run. createNewFile returns false for a
        // file that already exists, so the assert also proves the file is new.
        assertTrue(new File(media, System.nanoTime() + "#12345").createNewFile());

        new CacheFlushTask(context).run();

        // listFiles returns null for a missing directory, so this passes only if each directory
        // still exists and is empty.
        assertEquals(0, breakpoints.listFiles().length);
        assertEquals(0, media.listFiles().length);
    }
}
