/*
 * Mutable settings for a TextDrawable, used through the chain builder(), rectangle(), the option
 * setters, shape() and build(); TextDrawable reads these fields directly.
 */
package com.renlelia.qixin.ui.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * Builder class for {@link TextDrawable}
 */
public class TextDrawableBuilder implements ShapeChooser, TextDrawableOptions,
		TextDrawableFactory {

	String text;

	public int textColor;

	int borderWidth;

	int fillColor;

	int height;

	int width;

	public float cornerRadius;

	RectShape shape;

	Typeface typeface;

	int fontSize;

	boolean bold;

	boolean upperCase;

	/**
	 * A width, height or fontSize of -1 means derive it from the bounds when drawing.
	 */
	TextDrawableBuilder() {
		text = "";
		textColor = Color.WHITE;
		fillColor = Color.GRAY;
		borderWidth = 0;
		height = -1;
		width = -1;
		shape = new RectShape();
		typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		fontSize = -1;
		bold = false;
		upperCase = false;
	}

	@Override
	public TextDrawableOptions setHeight(int height) {
		this.height = height;
		return this;
	}

	@Override
	public TextDrawableOptions setWidth(int width) {
		this.width = width;
		return this;
	}

	@Override
	public TextDrawableOptions setTextColor(int color) {
		this.textColor = color;
		return this;
	}

	@Override
	public TextDrawableOptions setBorderWidth(int width) {
		this.fontSize = width;
		return this;
	}

	@Override
	public TextDrawableOptions rectangle() {
		return this; // default to rect
	}

	@Override
	public TextDrawableFactory shape() {
		return this;
	}

	public ShapeChooser oval() {
		this.shape = new OvalShape();
		return this;
	}

	@Override
	public TextDrawable build(String text, int color) {
		oval();
		return createText(text, color);
	}

	/**
	 * Each call builds a new drawable from the current settings, so one builder can make many
	 * labels.
	 */
	public TextDrawable createText(String text, int color) {
		this.fillColor = color;
		this.text = text;
		return new TextDrawable(this);
	}
}
