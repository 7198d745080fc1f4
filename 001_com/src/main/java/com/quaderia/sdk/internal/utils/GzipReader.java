/*
 * Decompresses a whole gzip file into memory and returns it as a UTF-8 string, copying 8192-byte
 * chunks through a buffered gzip stream and closing every stream in finally, even when reading
 * fails.
 */
package com.quaderia.sdk.internal.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Utilities related to GZip reading (non-compressing).
 */
public final class GzipReader {

    public static String readText(File file) throws IOException {
        FileInputStream fileInputStream = null;
        GZIPInputStream gzipInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            // The constructor reads the gzip header at once, so a file that is not gzip throws
            // here.
            gzipInputStream = new GZIPInputStream(fileInputStream);

            bufferedInputStream = new BufferedInputStream(gzipInputStream);

            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[8192];

            int countPointer;

            // Each pass writes only the countPointer bytes actually filled, which can be fewer
            // than 8192.
            while ((countPointer = bufferedInputStream.read(buffer, 0, 8192)) != -1) {
                byteArrayOutputStream.write(buffer, 0, countPointer);
            }
        } finally {
            // Closing the gzip stream also closes the FileInputStream under it, which is closed
            // alone when the file is not gzip.
            if (gzipInputStream != null) {
                gzipInputStream.close();
            } else if (fileInputStream != null) {
                fileInputStream.close();
            }

            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }

            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }

        // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable after finally.
        return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
    }
}
