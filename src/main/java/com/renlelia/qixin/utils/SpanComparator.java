/*
 * Orders LinkInfo ranges by start ascending and, when starts are equal, by end descending, so the
 * longer range comes first, which is the order removeOverlaps works on.
 */
package com.renlelia.qixin.utils;

import java.util.Comparator;

final class SpanComparator implements Comparator {

    /**
     * 进行比较
     *
     * @param a 比较对象1
     * @param b 比较对象2
     * @return 0，相等；1，对象1排在对象2之后；-1，对象1排在对象2之前
     */
    public final int compareSpans(LinkInfo a, LinkInfo b) {
        // Example: [2,9) sorts before [2,5), and both sort before [3,4).
        if (a.start < b.start) {
            return -1;
        } else if (a.start > b.start) {
            return 1;
        } else if (a.end < b.end) {
            return 1;
        } else if (a.end > b.end) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any element that is not a LinkInfo throws
        // ClassCastException here.
        return (this.compareSpans((LinkInfo) o1, (LinkInfo) o2));
    }

    @Override
    public final boolean equals(Object o) {
        return false;
    }
}
