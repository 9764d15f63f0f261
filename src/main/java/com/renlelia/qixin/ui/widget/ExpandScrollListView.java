/*
 * ExpandableListView subclass that only passes context and attributes to the base class and adds
 * no behavior.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandScrollListView extends ExpandableListView {

    public ExpandScrollListView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

}
