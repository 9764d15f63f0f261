/*
 * A plain text menu item with view-type code 4, holding an id, a label resource, an optional label
 * string and a checked flag.
 */
package com.renlelia.qixin.ui.widget;

/**
 * A simple text menu item.
 */
public class TextItem extends ValueHolder {
    /**
     * Stays -1 when the label-string constructor is used.
     */
    public int itemId = -1;
    public int labelRes;
    public String label;
    public boolean checked = false;

    public TextItem(int id, int labelRes) {
        super(4);
        this.itemId = id;
        this.labelRes = labelRes;
    }

    /**
     * Lets subclasses keep these fields while registering their own view-type code, such as 8 or
     * 16.
     */
    protected TextItem(int type, int id, int labelRes){
        super(type);
        this.itemId = id;
        this.labelRes = labelRes;
    }

    public TextItem(int id, int labelRes, boolean checked) {
        super(4);
        this.itemId = id;
        this.labelRes = labelRes;
        this.checked = checked;
    }

    /**
     * Identifies the item by label string; itemId keeps its default of -1.
     */
    public TextItem(String label, int labelRes, boolean checked) {
        super(4);
        this.label = label;
        this.labelRes = labelRes;
        this.checked = checked;
    }


    public int getItemId() {
        return itemId;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }
}
