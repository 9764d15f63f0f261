/*
 * Callback interface with one method that receives an int index position.
 */
package com.renlelia.qixin.ui.widget;

public interface IndexListener {
	void onIndexChanged(int indexPos);
}
