/*
 * Wide separator menu item, registered under view-type code 2.
 */
package com.renlelia.qixin.ui.widget;

public class WideSeparateItem extends ValueHolder {
    public WideSeparateItem(){
        super(2);
    }
}
