package com.renlelia.qixin.utils;

import java.util.Locale;

/**
 * T9 keys of pinyin text, for dial-pad search.
 */
public class PinyinUtils {
    private static final String LETTER_DIGITS = "22233344455566677778889999";

    /**
     * One character per input character: a letter becomes its phone-keypad digit ("zs" → "97"),
     * a digit stays, anything else becomes '#'. null gives "".
     */
    public static String toT9Key(String pinyin) {
        if (pinyin == null) {
            return "";
        }
        String lower = pinyin.toLowerCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (c >= 'a' && c <= 'z') {
                sb.append(LETTER_DIGITS.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
            } else {
                sb.append('#');
            }
        }
        return sb.toString();
    }
}
