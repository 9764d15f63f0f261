package com.renlelia.qixin.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Pinyin of names, for sorting and search. Uses the platform's ICU Han-Latin transliterator
 * (Android 10 and later); on older systems the text is kept as it is, lower-cased.
 */
public class PinyinUtils2 {
    private static Object transliterator;

    private static synchronized String transliterate(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return ((android.icu.text.Transliterator) transliterator).transliterate(text);
    }

    /** True when the text holds a CJK ideograph. */
    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /** Full pinyin without tones or spaces, lower case ("张三" → "zhangsan"); "" for empty. */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String syllable : syllables(text)) {
            sb.append(syllable);
        }
        return sb.toString();
    }

    /** First letter of each syllable ("张三" → "zs"); other characters are kept. */
    public static String toShortPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String syllable : syllables(text)) {
            if (syllable.length() > 0) {
                sb.append(syllable.charAt(0));
            }
        }
        return sb.toString();
    }

    /** True when the input came out of a pinyin input method (it holds Chinese characters). */
    public static boolean isPinyinInput(String text) {
        return !TextUtils.isEmpty(text) && containsChinese(text);
    }

    /** One entry per Chinese character (its pinyin), other characters one entry each. */
    private static String[] syllables(String text) {
        String[] out = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            String py = containsChinese(ch) ? transliterate(ch) : ch;
            out[i] = py.replace(" ", "").toLowerCase(Locale.ENGLISH);
        }
        return out;
    }
}
