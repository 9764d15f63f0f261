/*
 * Receives the URL and text of a tapped ClickableLinkSpan.
 */
package com.renlelia.qixin.utils;

public interface LinkClickListener {
    void onLinkClicked(String url, String text);
}
