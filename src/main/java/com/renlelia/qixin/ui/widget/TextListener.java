/*
 * Callback interface that delivers a query string through onQuery.
 */
package com.renlelia.qixin.ui.widget;

public interface TextListener {
    void onQuery(String text);
}
