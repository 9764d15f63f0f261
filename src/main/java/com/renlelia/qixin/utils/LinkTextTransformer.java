/*
 * Rewrites a matched link text before a URL scheme is checked.
 */
package com.renlelia.qixin.utils;

import java.util.regex.Matcher;

public interface LinkTextTransformer {
    String transform(Matcher matcher, String url);
}
