package com.quaderia.sdk.internal.promo;

import android.content.Context;
import android.text.TextUtils;

import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.StorageDirs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache file names have the form "<System.nanoTime()>#<media URL hashCode>". The downloaded flag
 * for a file is kept under that hash string in SdkPreferences.get(context).
 */
public final class MediaCache {

    static MediaCache INSTANCE = new MediaCache();

    public static MediaCache getInstance() {
        return INSTANCE;
    }

    /**
     * Find the cached file name, based on the media url.
     * The cached file name will start with <time of downloaded>#<media URL hash>
     * @param context Current context.
     * @param mediaURL Media URL we are looking for, can't be null or empty.
     * @return Cached file name or null if not found.
     */
    private static String findCachedFileName(final Context context, final String mediaURL) {
        // list() returns null when the directory cannot be listed, and that is treated as not
        // cached. mediaURL must be non-null, because hashCode() is called on it.
        String[] fileNames = StorageDirs.getVideoDir(context).list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                // The name must end in "#" and the whole hash, so another URL's name never matches.
                if (fileName.endsWith("#" + mediaURL.hashCode())) {
                    return fileName;
                }
            }
        }

        return null;
    }

    /**
     *
     * @param context Current context
     * @param mediaUrl Unique identifier of the media url.
     * @return If the media with this file is already downloaded.
     */
    public static boolean isMediaDownloaded(Context context, final String mediaUrl) {
        if (TextUtils.isEmpty(mediaUrl)) {
            return false;
        }
        final String keyName = String.valueOf(mediaUrl.hashCode());
        boolean mediaDownloaded = SdkPreferences.get(context).getBoolean(keyName, false);
        // A flag without a matching file is cleared, so the next check can go straight to false.
        if (mediaDownloaded) {
            // check if the media is still cached
            String fileName = findCachedFileName(context, mediaUrl);

            if (fileName == null) {
                //File not available, clear flag.
                clearDownloadedFlag(context, keyName);
                return false;
            }
        }

        return mediaDownloaded;
    }

    /**
     * Removes old content from the cache.
     *
     * @param context Current context.
     * @param maxCacheBytes Maximum total size of the cached files in bytes.
     * @param skipCount 1-based position, counted from the oldest file, where removal starts.
     */
    /* package-private */ final void trimCache(Context context, long maxCacheBytes, int skipCount) {
        // check the cache size
        // 1. Make sure there is free space
        // 2. Remove oldest file(s) if there isn't
        while (true) {
            // The total is recomputed on every pass because at most one file is removed per
            // iteration.
            long storageSpace = 0L;
            for (File file : StorageDirs.getVideoDir(context).listFiles()) {
                storageSpace += file.length();
            }

            // check if we are ok
            if (storageSpace <= maxCacheBytes) return;

            // sort the files (newest -> oldest)
            File[] files = StorageDirs.getVideoDir(context).listFiles();

            // Sorts newest first, so files[length - 1] is the oldest. Every name must start with a
            // parseable long, or Long.parseLong throws NumberFormatException.
            Arrays.sort(files, new Comparator<File>() {
                /**
                 * Sort by using the creation time to sort.
                 * The file name format is <creation time> # <media URL hashcode>
                 * @param f1 File one.
                 * @param f2 File two.
                 */
                @Override
                public int compare(final File f1, final File f2) {
                    String fileName1 = f1.getName();
                    String fileName2 = f2.getName();

                    final String[] fileNameArray1 = fileName1.split("#");
                    final String[] fileNameArray2 = fileName2.split("#");

                    final long creationTime1 = Long.parseLong(fileNameArray1[0]);
                    final long creationTime2 = Long.parseLong(fileNameArray2[0]);

                    if (creationTime1 > creationTime2) {
                        return -1;
                    }

                    if (creationTime1 < creationTime2) {
                        return 1;
                    }

                    return 0;
                }
            });

            // no file left that could be removed
            if (skipCount > files.length) {
                return;
            }

            if (files.length <= 0) {
                return;
            }

            // start removing in reversed order (oldest -> newest)
            // skipping files without a downloaded flag
            File fileToRemove = files[files.length - skipCount];
            final String urlHash = fileToRemove.getName().split("#")[1];
            final boolean mediaDownloaded = SdkPreferences.get(context).getBoolean(urlHash, false);

            // Only flagged files are deleted, and their flag is cleared first. Unflagged files are
            // stepped over, not removed.
            if (mediaDownloaded) {
                clearDownloadedFlag(context, urlHash);
                fileToRemove.delete();
                Logger.debug("Removing media content " +
                        "with file name [" + fileToRemove.getName() + "]");
            } else {
                skipCount++;
            }
        }
    }

    /**
     * Clear downloaded flag for a key
     * @param context Current context
     * @param keyName Unique key name to clear
     */
    private static void clearDownloadedFlag(final Context context, final String keyName) {
        Logger.debug("Clear media downloaded flag with key [" + keyName + "]");
        // commit() writes synchronously, so the flag is gone before this returns.
        SdkPreferences.get(context).edit().remove(keyName).commit();
    }

    public static File getMediaFile(Context context, final String mediaURL) {
        String fileName = findCachedFileName(context, mediaURL);
        if (fileName == null) {
            // Nothing is created on disk and no flag is set here. The nanoTime prefix is the value
            // trimCache sorts on to find the oldest file.
            fileName = System.nanoTime() + "#" + mediaURL.hashCode();
        }

        return new File(StorageDirs.getVideoDir(context), fileName);
    }

    public static void clearAll(Context context) {
        File[] files = StorageDirs.getVideoDir(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
