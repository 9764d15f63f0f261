/*
 * Splits path strings into a file name and an extension. Both '/' and '\\' count as separators on
 * every platform. getFileName and getFileExtension build on lastSeparatorIndex and extensionIndex,
 * and null input gives null or -1.
 */
package com.renlelia.qixin.utils;

import java.io.File;

public class FilePathUtils {
    public static final String EXTENSION_SEPARATOR = new Character('.').toString();
    private static final char SEPARATOR = File.separatorChar;
    private static char normalizedSeparator;

    static {
        if (isWindows()) {
            normalizedSeparator = '/';
        } else {
            normalizedSeparator = '\\';
        }
    }

    static boolean isWindows() {
        // True when the platform's file separator is a backslash.
        return SEPARATOR == '\\';
    }

    public static int lastSeparatorIndex(String fileName) {
        if (fileName == null) {
            return -1;
        }
        // Find the last path separator character.
        return Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    }

    /**
     * A dot counts only if it sits after the last separator. For "dir.v1/readme" the dot is at 3
     * and the separator at 6, so the result is -1. Equality holds only when both indexes are -1.
     */
    public static int extensionIndex(String fileName) {
        if (fileName != null) {
            int extensionIndex = fileName.lastIndexOf('.');
            if (lastSeparatorIndex(fileName) <= extensionIndex) {
                return extensionIndex;
            }
        }
        return -1;
    }

    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = lastSeparatorIndex(filePath);
        // With no separator the index is -1, so the whole string comes back; "a/b.txt" gives
        // "b.txt".
        return filePath.substring(index + 1);
    }

    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Only the text after the last dot is returned: "archive.tar.gz" gives "gz", and a name
        // with no dot gives "".
        int index = extensionIndex(fileName);
        if (index == -1) {
            return "";
        }
        return fileName.substring(index + 1);
    }
}
