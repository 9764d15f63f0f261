package com.renlelia.qixin.ui.widget;

/**
 * A separator line menu item.
 */
public class SeparateItem extends ValueHolder {

    /**
     * Type 1 makes createViewHolder inflate list_item_sheet_separate.
     */
    public SeparateItem(){
        super(1);
    }
}
