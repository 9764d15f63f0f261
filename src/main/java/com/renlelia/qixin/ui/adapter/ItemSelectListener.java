/*
 * Callback that receives the view that triggered a selection and its item.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

public interface ItemSelectListener {
    void onSelect(View trigger, Object item);
}
