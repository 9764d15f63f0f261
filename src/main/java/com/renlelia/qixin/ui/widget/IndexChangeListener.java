/*
 * Single callback that receives the new int value when an index changes.
 */
package com.renlelia.qixin.ui.widget;

public interface IndexChangeListener {

    void onIndexChanged(int newViewPercentage);
}
