/*
 * Single callback that receives a JeFloatingActionButton when it is bound.
 */
package com.renlelia.qixin.ui.widget;

public interface FabBindListener {
    void onFabBound(JeFloatingActionButton fabButton);
}
