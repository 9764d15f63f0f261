/*
 * Clickable span holding a URL and a text string, which sends each tap to one static
 * LinkClickListener shared by every instance.
 */
package com.renlelia.qixin.utils;

import android.text.style.ClickableSpan;
import android.view.View;

class ClickableLinkSpan extends ClickableSpan {
    private final String url;
    private final String text;
    /**
     * Static, so a call to setListener changes the target for every span at once, including spans
     * already in place.
     */
    private static LinkClickListener linkListener;

    public ClickableLinkSpan(String url, String text) {
        super();
        this.url = url;
        this.text = text;
    }

    public static void setListener(LinkClickListener listener) {
        linkListener = listener;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        // Taps do nothing until a listener has been set.
        if (linkListener != null) {
            linkListener.onLinkClicked(getUrl(), getText());
        }
    }

    public void onViewClick(View widget) {
    }
}
