/*
 * Decides whether the regex match at [start, end) becomes a link.
 */
package com.renlelia.qixin.utils;

public interface LinkFilter {
    public boolean accept(CharSequence sequence, int start, int end);
}
