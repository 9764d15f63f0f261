/*
 * A text item that also holds a remark int (default -1) and an icon int. It uses view-type code 8,
 * so the factory builds a RemarkableTextViewHolder for it.
 */
package com.renlelia.qixin.ui.widget;

/**
 * A text menu item with an icon drawable.
 */
public class RemarkableTextItem  extends TextItem {
    public int remark = -1;
    public int icon;

    public RemarkableTextItem(int id, int labelRes, int remark, int icon) {
        super(8, id, labelRes);
        this.icon=icon;
        this.remark=remark;
    }

    public int getIcon() {
        return icon;
    }
    public int getRemark(){
        return remark;
    }
}
