/*
 * Chain entry: rectangle() opens the options and build() makes the drawable.
 */
package com.renlelia.qixin.ui.widget;

public interface TextDrawableFactory {

	TextDrawableOptions rectangle();

	TextDrawable build(String label, int color);

}
