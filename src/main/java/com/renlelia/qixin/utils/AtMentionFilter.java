/*
 * Rejects a Linkify match whose preceding character is '@'; a match starting at index 0 always
 * passes.
 */
package com.renlelia.qixin.utils;

import android.text.util.Linkify;

final class AtMentionFilter implements Linkify.MatchFilter {
    @Override
    public final boolean acceptMatch(final CharSequence s, final int start,
            final int end) {
        return start == 0 || s.charAt(start - 1) != '@';
    }
}
