/*
 * LinkFilter that keeps every match, whatever its position or neighbours.
 */
package com.renlelia.qixin.utils;

final class AcceptAllFilter implements LinkFilter {
    @Override
    public final boolean accept(CharSequence s, int start, int end) {
        return true;
    }
}
