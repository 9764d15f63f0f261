/*
 * Turns web URLs, email addresses, phone numbers and map addresses found in text into
 * ClickableLinkSpan ranges. addLinks gathers LinkInfo ranges for each mask bit with collectMatches
 * or collectAddresses, and buildUrl gives each range a scheme. removeOverlaps then sorts the
 * ranges with SpanComparator and drops conflicting ones, and applyLinkSpan attaches the spans.
 * Clicks go to one static LinkClickListener set through setOnLinkClickListener and shared by every
 * span. The mask uses the bit constants of Linkify.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyUtils {
    /**
     * 默认http、https、rtsp前缀过滤器的实例
     */
    public static final LinkFilter webLinkFilter = new NoAtPrefixFilter();
    /**
     * 全部接收过滤器的实例
     */
    public static final LinkFilter acceptAllFilter = new AcceptAllFilter();
    /**
     * 电话号码变换器的实例
     */
    public static final LinkTextTransformer phoneNumberTransformer = new PhoneNumberTransform();

    /**
     * 确保创建可点击的TextView
     *
     * @param view 可点击的派生自TextView的子类的对象
     */
    private static final void ensureLinkMovement(TextView view) {
        final MovementMethod method = view.getMovementMethod();

        // An existing LinkMovementMethod is kept; otherwise SpanMovementMethod is set only when
        // the view's links are clickable, because a ClickableSpan gets taps only through a
        // link-aware movement method.
        if ((method == null || !(method instanceof LinkMovementMethod))) {
            if (view.getLinksClickable()) {
                view.setMovementMethod(SpanMovementMethod.getInstance());
            }
        }
    }

    /**
     * 给指定的Spannable对象添加链接功能
     *
     * @param context   视图用到的上下文句柄
     * @param spannable 给指定的Spannable对象添加链接
     * @param mask      规则掩码
     * @return true，指定Spannable对象上至少有一个链接协助功能被启用；false，未做任何修改
     */
    public static final boolean addLinks(final Context context,
                                         Spannable spannable, int mask) {
        // A zero mask returns false before any existing span is touched.
        if (mask == 0) {
            return false;
        }

        // 获取现有的各种span
        final ClickableLinkSpan[] oldSpans =
                spannable.getSpans(0, spannable.length(), ClickableLinkSpan.class);
        // 删除已有的span，准备增加新的
        for (int i = oldSpans.length - 1; i >= 0; i--) {
            // Only ClickableLinkSpan spans are removed, so other styling stays; they are removed
            // even when no new link is found afterwards.
            spannable.removeSpan(oldSpans[i]);
        }

        // 定义跳转信息队列
        final ArrayList<LinkInfo> links = new ArrayList<LinkInfo>();

        // WEB跳转连接
        // web url的前缀名称
        final String[] prefixes = {"http://", "https://", "rtsp://"};
        if ((mask & Linkify.WEB_URLS) != 0) {
            collectMatches(links, spannable, LinkPatterns.WEB_URL,
                    prefixes, webLinkFilter, null);
        }

        // 邮件地址
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            collectMatches(links, spannable, Patterns.EMAIL_ADDRESS,
                    new String[]{"mailto:",}, null, null);
        }

        // 电话号码
        if ((mask & Linkify.PHONE_NUMBERS) != 0) {
            // Phone matches are cut down to digits and + * # before 'tel:' is added, so '+1 (555)
            // 010-0199' becomes 'tel:+15550100199'.
            collectMatches(links, spannable, LinkPatterns.getPhonePattern(context),
                    new String[]{"tel:",}, acceptAllFilter, phoneNumberTransformer);
        }

        // 地址信息
        if ((mask & Linkify.MAP_ADDRESSES) != 0) {
            collectAddresses(links, spannable);
        }

        // 去除交叠的地址
        removeOverlaps(links);

        // 队列不为空，则表示有需要设置的跳转链接
        if (links.size() == 0) {
            return false;
        }

        // 对处理满足条件的结果
        for (LinkInfo link : links) {
            applyLinkSpan(link.url, link.start, link.end, spannable);
        }
        // 清空结果队列
        links.clear();
        return true;
    }

    /**
     * 给指定的TextView对象增加链接处理
     *
     * @param view 待增加链接处理的TextView
     * @param mask 规则掩码
     * @return true，设置成功；false，未做任何修改
     */
    public static final boolean addLinks(TextView view, int mask) {
        if (mask == 0) {
            return false;
        }

        final CharSequence text = view.getText();
        if (text instanceof Spannable) {
            if (addLinks(view.getContext(), (Spannable) text, mask)) {
                ensureLinkMovement(view);
                return true;
            }
        } else {
            // Plain text is copied into a SpannableString, which is set back on the view only when
            // at least one link was added.
            SpannableString span = SpannableString.valueOf(text);
            if (addLinks(view.getContext(), span, mask)) {
                ensureLinkMovement(view);
                view.setText(span);
                return true;
            }
        }

        return false;
    }

    /**
     * 启动对链接的处理
     *
     * @param url       链接地址，用于判断需要处理的动作
     * @param start     链接结合在字符串中的开始下标
     * @param end       链接集合在字符串中的结束下标
     * @param spannable 接口的超类
     */
    private static final void applyLinkSpan(String url, int start, int end,
                                            Spannable spannable) {
        // The span's text field gets the whole content string, not only the linked range.
        ClickableLinkSpan span = new ClickableLinkSpan(url, spannable.toString());
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link.
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 收集满足的链接
     *
     * @param links     存储检索到的链接信息
     * @param spannable 接口的超类
     * @param pattern   正则表达式
     * @param schemes   链接地址中的前缀，例如http://等
     * @param filter    前缀过滤器
     * @param txTx      文本转换器
     */
    private static final void collectMatches(ArrayList<LinkInfo> links,
                                             Spannable spannable, Pattern pattern,
                                             String[] schemes, LinkFilter filter,
                                             LinkTextTransformer txTx) {
        // 将待检查字符串转换为字符串
        final String content = spannable.toString();
        // 进行正则表达式比较
        final Matcher match = pattern.matcher(content);
        while (match.find()) {
            // 起始下表
            final int start = match.start();
            final int end = match.end();
            // 如果过滤器对象不为空，则进行前缀检测；如果该结果不满足，则进行下一下扫描
            if (filter != null && !filter.accept(content, start, end)) {
                continue;
            }

            final LinkInfo info = new LinkInfo();
            final String url = match.group(0);
            info.url = buildUrl(url, schemes, match, txTx);
            info.start = start;
            info.end = end;
            links.add(info);
        }
    }

    /**
     * 收集地址信息
     *
     * @param links     地址信息存储队列
     * @param spannable 接口的超类
     */
    private static final void collectAddresses(ArrayList<LinkInfo> links,
                                               Spannable spannable) {
        // 将传进来的Spannable对象转换为字符串
        String stringBuffer = spannable.toString();
        // base is the offset of stringBuffer within the original text and turns local indices back
        // into global ones. Example: an address at 4 with length 10 sets base to 14, so a next
        // address found at local 3 lies at global 17.
        int base = 0;

        while (true) {
            final String address = WebView.findAddress(stringBuffer);
            if (address == null) {
                break;
            }

            // 地址不存在则结束，存在则加到队列中
            final int start = stringBuffer.indexOf(address);
            // A result that is not found in the buffer ends the scan.
            if (start < 0) {
                break;
            }

            final LinkInfo info = new LinkInfo();
            final int end = start + address.length();
            info.start = base + start;
            info.end = base + end;

            // The buffer moves forward before the address is encoded, so the continue on an
            // encoding failure skips only this address and cannot repeat it.
            stringBuffer = stringBuffer.substring(end);
            base += end;

            String encodeAddr = null;
            try {
                encodeAddr = URLEncoder.encode(address, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                continue;
            }

            // Builds a geo URI whose query is the URL-encoded address text.
            info.url = "geo:0,0?q=" + encodeAddr;
            links.add(info);
        }
    }

    /**
     * 从文本中搜索处理符合标识的链接，并将其返回
     *
     * @param url        链接
     * @param prefixes   协议
     * @param matcher    链接信息
     * @param transformer 文本转换器
     * @return 待进行链接处理的数据
     */
    private static final String buildUrl(String url, String[] prefixes,
                                         Matcher matcher, LinkTextTransformer transformer) {
        String urlText = url;
        boolean match = false;
        if (transformer != null) {
            // The transformer runs before the scheme check, so phone numbers get their prefix on
            // the cleaned number.
            urlText = transformer.transform(matcher, urlText);
        }

        for (int i = 0; i < prefixes.length; i++) {
            if (urlText.regionMatches(true, 0, prefixes[i], 0,
                    prefixes[i].length())) {
                match = true;
                if (!urlText.regionMatches(false, 0, prefixes[i],
                        0, prefixes[i].length())) {
                    urlText = prefixes[i] + urlText.substring(prefixes[i].length());
                }
                break;
            }
        }

        if (!match) {
            urlText = prefixes[0] + urlText;
        }

        return urlText;
    }

    /**
     * 去除重复的链接
     *
     * @param links 链接队列
     */
    private static final void removeOverlaps(ArrayList<LinkInfo> links) {
        int len = links.size();
        int i = 0;

        // Sorted by start ascending, and at a shared start the longer range comes first.
        Collections.sort(links, new SpanComparator());

        while (i < len - 1) {
            LinkInfo a = links.get(i);
            LinkInfo b = links.get(i + 1);
            int remove = -1;

            // A pair counts as overlapping only when b starts inside a. A b that ends within a is
            // dropped; otherwise the shorter range is dropped, and equal lengths keep both.
            // Example: a=[0,10) and b=[5,20) drop a.
            if (a.start <= b.start && a.end > b.start) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if (a.end - a.start > b.end - b.start) {
                    remove = i + 1;
                } else if (a.end - a.start < b.end - b.start) {
                    remove = i;
                }
                // 删除覆盖a, b项之一
                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    // After a removal i does not move, so the remaining range is compared with the
                    // next entry.
                    continue;
                }
            }

            i++;
        }
    }

    /**
     * 设置外部链接监听器
     * @param listener 链接监听器实例
     */
    public static void setOnLinkClickListener(LinkClickListener listener) {
        // The listener is static in ClickableLinkSpan, so the latest call replaces it for every
        // span, including spans already set.
        ClickableLinkSpan.setListener(listener);
    }
}
