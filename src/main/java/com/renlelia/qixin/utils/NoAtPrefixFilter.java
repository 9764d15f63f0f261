package com.renlelia.qixin.utils;

final class NoAtPrefixFilter implements LinkFilter {

    /**
     * 判断字符串是否满足规则，此处仅去除类似@的字符串
     *
     * @param s     待验证的字符串变量
     * @param start 开始下标
     * @param end   结束下标
     * @return false，在@之后字符串；true，满足标准
     */
    @Override
    public final boolean accept(CharSequence s, int start, int end) {
        // Rejects a match that directly follows '@', such as the host part of an email. A match at
        // start 0 always passes.
        return (start == 0) || (s.charAt(start - 1) != '@');
    }
}
