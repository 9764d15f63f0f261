/*
 * Accepts regular files whose names end in .txt, .log, .gzip, .gz or .zip.
 */
package com.renlelia.qixin.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the application's log files and log archives ("log_yyyyMMdd_HHmmss.gzip").
 */
public class LogFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // A directory is rejected even if its name has one of these suffixes.
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName();
        return name.endsWith(".txt") || name.endsWith(".log") || name.endsWith(".gzip")
                || name.endsWith(".gz") || name.endsWith(".zip");
    }
}
