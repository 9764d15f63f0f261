/*
 * Forwards EditText edits to the owning JeSearchViewLayout's listener: onSearchBegin before each
 * change, then onSearchTextChanged with the full text afterwards. The listener field is read on
 * every event, so it may be swapped or set to null at any time.
 */
package com.renlelia.qixin.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final JeSearchViewLayout layout;

    SearchTextWatcher(JeSearchViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (layout.listener != null) {
            layout.listener.onSearchBegin();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (layout.listener != null) {
            layout.listener.onSearchTextChanged(s.toString());
        }
    }
}
