package com.renlelia.qixin.ui.widget;

/**
 * SearchTextWatcher calls onSearchBegin and onSearchTextChanged on every edit.
 */
public interface SearchViewListener {
    void onSearchOpen();

    void onSearchClose();

    /**
     * Called before the search text changes.
     */
    void onSearchBegin();

    /**
     * Called after the search text has changed, with the new text.
     */
    void onSearchTextChanged(String query);
}
