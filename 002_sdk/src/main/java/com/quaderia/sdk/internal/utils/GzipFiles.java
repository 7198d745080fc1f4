package com.quaderia.sdk.internal.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Helper for reading gzip-compressed text files.
 *
 * @hide
 */
public final class GzipFiles {

    /**
     * Decompresses the whole file into memory and decodes it as UTF-8. A file that is not gzip
     * throws an IOException.
     */
    public static String readText(File file) throws IOException {
        FileInputStream fileInputStream = null;
        GZIPInputStream gzipInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream bos = null;

        try {
            fileInputStream = new FileInputStream(file);
            gzipInputStream = new GZIPInputStream(fileInputStream);
            bufferedInputStream = new BufferedInputStream(gzipInputStream);

            int len;
            byte[] buf = new byte[8 * 1024];
            bos = new ByteArrayOutputStream();
            while ((len = bufferedInputStream.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }


        } finally {
            // Closing the gzip stream also closes the file stream, which is closed alone when the
            // file is not gzip. The later close calls only release the wrappers, and toByteArray
            // still works after close.
            if (gzipInputStream != null) {
                gzipInputStream.close();
            } else if (fileInputStream != null) {
                fileInputStream.close();
            }

            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }

            if (bos != null) {
                bos.close();
            }
        }

        return new String(bos.toByteArray(), "UTF-8");
    }
}
