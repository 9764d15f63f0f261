/*
 * One-method callback whose onDone signals completion.
 */
package com.renlelia.qixin.ui.widget;

public interface SimpleCallback {
	public abstract void onDone();
}
