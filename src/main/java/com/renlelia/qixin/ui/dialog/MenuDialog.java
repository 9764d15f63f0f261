package com.renlelia.qixin.ui.dialog;

import com.renlelia.xyjt.R;

/**
 * Menu entries shared by the context menus: each value is the string resource of its row.
 */
public class MenuDialog {
    public static final int MENU_DELETE = R.string.delete;
}
