/*
 * Keeps only digits and the characters '+', '*' and '#' from a matched phone number, dropping
 * spaces, brackets and dashes.
 */
package com.renlelia.qixin.utils;

import java.util.regex.Matcher;

final class PhoneNumberTransform implements LinkTextTransformer {
    /**
     * 转换规则
     * @param matcher 匹配链接的正则表达式实例
     * @param url 链接地址
     * @return 经过转换的正常标准的链接地址
     */
    @Override
    public final String transform(Matcher matcher, String url) {
        StringBuilder sb = new StringBuilder();
        // Reads the full match from the matcher and ignores the url argument; '+1 (555) 010-0199'
        // gives '+15550100199'.
        String phoneNumber = matcher.group();

        for (int i = 0, count = phoneNumber.length(); i < count; i++) {
            char c = phoneNumber.charAt(i);
            if ('+' == c || '*' == c || '#' == c || Character.isDigit(c)) {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
