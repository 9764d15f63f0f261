/*
 * Copies the source file through a gzip encoder into the target file and reports the outcome as a
 * boolean instead of throwing. The constructor fixes both files, and compress reads and writes
 * them.
 */
package com.renlelia.qixin.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips one file into another (log upload).
 */
public class GzipCompressor {
    private static final String TAG = "GzipCompressor";
    private final File source;
    private final File target;

    public GzipCompressor(File source, File target) {
        this.source = source;
        this.target = target;
    }

    /** Returns false (and logs) when reading or writing fails. */
    public boolean compress() {
        InputStream in = null;
        GZIPOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            // If the target cannot be opened, the source stream is already open; the finally block
            // still closes it.
            out = new GZIPOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file and may fill less than the buffer, so only the first
            // n bytes are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // finish writes the gzip trailer, so the archive is complete before true is returned.
            out.finish();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "compress " + source, e);
            return false;
        } finally {
            // Both streams are closed even when one of them was never created, because
            // closeQuietly skips null.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
