/*
 * Constant state that makes new TextDrawables by copying every field of one source drawable. The
 * Resources argument is ignored, and changing configurations come from the base ShapeDrawable
 * state.
 */
package com.renlelia.qixin.ui.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

final class TextDrawableState extends Drawable.ConstantState {

	private Drawable.ConstantState baseState;
	private TextDrawable drawable;

	public TextDrawableState(Drawable.ConstantState baseState,TextDrawable drawable) {
		this.baseState = baseState;
		this.drawable = drawable;
	}

	@Override
	public Drawable newDrawable() {
		// Passing null is harmless because newDrawable(Resources) never reads its argument.
		return newDrawable(null);
	}

	@Override
	public Drawable newDrawable(Resources res) {
		
		return new TextDrawable(drawable.textPaint, drawable.borderPaint, drawable.text,drawable.fillColor, drawable.shape,
				drawable.height, drawable.width, drawable.fontSize, drawable.cornerRadius,
				drawable.borderWidth);
	}

	@Override
	public int getChangingConfigurations() {
		return baseState.getChangingConfigurations();
	}

}
