/*
 * Callback interface whose one method receives a Rect, with the parameter named keyboardRect.
 */
package com.renlelia.qixin.ui.widget;

import android.graphics.Rect;

public interface RectListener {
	void onRectChanged(Rect keyboardRect);
}
