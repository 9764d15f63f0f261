/*
 * Empty marker type; TextDrawableBuilder implements it and returns it from oval() after switching
 * to an oval shape.
 */
package com.renlelia.qixin.ui.widget;

public interface ShapeChooser {
}
