/*
 * Orders files with directories before plain files, and otherwise by name ignoring case.
 */
package com.renlelia.qixin.utils;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {

    int fileSortValue = 1;
    int dirSortValue = -1;

    public FileNameComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File) lhs, (File) rhs);
    }

    /**
     * A directory against a file gives -1 and the reverse gives 1. Two entries of the same kind
     * compare lowercased names, so "B.txt" sorts after "a.txt".
     */
    public int compareFiles(File lhs, File rhs) {
        if (lhs.isDirectory() && !rhs.isDirectory()) {
            return dirSortValue;
        } else if (!lhs.isDirectory() && rhs.isDirectory()) {
            return fileSortValue;
        } else {
            String name = lhs.getName();
            name = name.toLowerCase();
            String name2 = rhs.getName().toLowerCase();
            return name.compareTo(name2);
        }
    }
}
