/*
 * Fluent size, color and border setters; shape() goes back to the factory to build.
 */
package com.renlelia.qixin.ui.widget;

public interface TextDrawableOptions {

	TextDrawableOptions setHeight(int height);

	TextDrawableOptions setWidth(int width);

	TextDrawableFactory shape();

	TextDrawableOptions setTextColor(int color);

	TextDrawableOptions setBorderWidth(int width);

}
