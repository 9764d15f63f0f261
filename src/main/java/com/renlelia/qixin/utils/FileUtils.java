/*
 * Lists DCIM/Camera on shared storage, sorts the entries newest first by last-modified time, then
 * keeps the absolute paths of regular files named .jpg, .jpeg or .png (any case) modified within
 * the last minute. An unreadable or missing directory yields an empty list.
 */
package com.renlelia.qixin.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files on shared storage.
 */
public class FileUtils {
    /**
     * 60,000 ms: a photo saved 45 s ago is kept, one saved 61 s ago is dropped.
     */
    private static final long RECENT_MILLIS = 60 * 1000L;

    /**
     * Camera pictures (DCIM/Camera) taken within the last minute, newest first.
     */
    public static ArrayList<String> getRecentImages() {
        ArrayList<String> result = new ArrayList<String>();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = b.lastModified() - a.lastModified();
                // Returns the sign of the long difference instead of casting it to int, which
                // could wrap for timestamps far apart.
                return d > 0 ? 1 : (d < 0 ? -1 : 0);
            }
        });
        long now = System.currentTimeMillis();
        for (File file : files) {
            String name = file.getName().toLowerCase();
            boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            // A file with a modified time in the future gives a negative difference and so also
            // passes the window.
            if (file.isFile() && image && now - file.lastModified() <= RECENT_MILLIS) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }
}
