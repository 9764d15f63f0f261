/*
 * Single callback that receives an offset together with a maximum height.
 */
package com.renlelia.qixin.ui.widget;

public interface OffsetChangeListener {
    void onOffsetChanged(int offset, int maxHeight);
}
