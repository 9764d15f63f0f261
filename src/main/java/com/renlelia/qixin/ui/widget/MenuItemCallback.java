/*
 * Single no-argument callback; SubMenuPopup calls it after dismissing when its row is clicked.
 */
package com.renlelia.qixin.ui.widget;

public interface MenuItemCallback {
    void onSelected();
}
