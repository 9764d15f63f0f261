/*
 * Holds the name, description and add-button views of one search result row, so
 * SearchContactAdapter can reuse them without looking them up again.
 */
package com.renlelia.qixin.ui;

import android.widget.Button;
import android.widget.TextView;

public class SearchContactViewHolder {
    public TextView nameView ;
    public TextView numberView ;
    public Button addButton ;
    final SearchContactAdapter adapter;

    public SearchContactViewHolder(SearchContactAdapter adapter) {
        this.adapter = adapter;
    }
}
