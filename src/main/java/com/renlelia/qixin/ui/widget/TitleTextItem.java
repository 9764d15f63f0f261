/*
 * A text item with a badge int (default -1), using view-type code 16.
 */
package com.renlelia.qixin.ui.widget;

public class TitleTextItem extends TextItem {
    public int badge = -1;

    public TitleTextItem(int id, int labelRes, int badge) {
        super(16, id, labelRes);
        this.badge=badge;
    }

    public int getBadge(){
        return badge;
    }
}
