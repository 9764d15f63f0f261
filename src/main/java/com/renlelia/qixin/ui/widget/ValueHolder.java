/*
 * Holds one int given at construction; only subclasses or code in the same package can create it.
 */
package com.renlelia.qixin.ui.widget;

public class ValueHolder {
    private int value = 4;

    protected ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
