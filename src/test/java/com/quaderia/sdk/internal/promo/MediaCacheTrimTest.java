package com.quaderia.sdk.internal.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.utils.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Trimming the video cache: the oldest downloaded files go first, until the cache fits; a file
 * without the downloaded flag (a download still being written) stays.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCacheTrimTest {

    @Test
    public void theOldestDownloadedFilesGoUntilTheCacheFitsAndUnflaggedOnesStay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = StorageDirs.getVideoDir(context);
        cached(dir, "100#11", true);
        cached(dir, "200#22", false);
        cached(dir, "300#33", true);
        cached(dir, "400#44", true);

        // 4 x 400 bytes trimmed to 900: the oldest goes, the unflagged second oldest is stepped
        // over, and the third oldest goes.
        MediaCache.getInstance().trimCache(context, 900, 1);

        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] { "200#22", "400#44" }, left);
        assertFalse(SdkPreferences.get(context).contains("11"));
        assertFalse(SdkPreferences.get(context).contains("33"));
        assertTrue(SdkPreferences.get(context).getBoolean("44", false));
    }

    private static void cached(File dir, String name, boolean downloaded) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[400]);
        out.close();
        if (downloaded) {
            SdkPreferences.get(RuntimeEnvironment.getApplication()).edit().putBoolean(name.split("#")[1], true).commit();
        }
    }
}
