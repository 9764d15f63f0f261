/*
 * Callback that receives the view that triggered an action and its item.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

public interface ItemActionListener {
    void onAction(View trigger, Object item);
}
