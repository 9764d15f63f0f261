/*
 * Shape drawable that fills a rectangle, rounded rectangle or oval with one color, strokes an
 * optional border in a darker shade, and draws one line of centred text on top. One constructor
 * copies the fields of a TextDrawableBuilder; the other copies from existing paints and is what
 * TextDrawableState uses to make new instances. A negative width, height or fontSize is worked out
 * from the bounds at draw time.
 */
package com.renlelia.qixin.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextDrawable extends ShapeDrawable {

    final Paint textPaint;
    final Paint borderPaint;
    final  String text;
    final  int fillColor;
    final   int fontSize;

    final float cornerRadius;
    final int borderWidth;

    final  int height;
    final int width;

    final RectShape shape;

    /**
     * upperCase is applied once here, so the stored text is already converted; the border color is
     * derived from the fill color, not set directly.
     */
    TextDrawable(TextDrawableBuilder builder){
        super(builder.shape);

        this.shape = builder.shape;
        this.height = builder.height;
        this.width = builder.width;
        this.cornerRadius = builder.cornerRadius;

        this.text = builder.upperCase ? builder.text.toUpperCase() : builder.text;

        this.fillColor = builder.fillColor;

        this.fontSize = builder.fontSize;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderWidth);

        borderWidth = builder.borderWidth;
        borderPaint = new Paint();
        borderPaint.setColor(darken(fillColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        getPaint().setColor(fillColor);
    }

    /**
     * Copies each paint property into new Paint objects instead of keeping the passed ones, so
     * setting the text size in draw leaves the source untouched. Anti-aliasing is always on, and
     * the text is used as given, with no case change.
     */
    public TextDrawable(Paint textPaint, final Paint paint, final String text, final int color,
                         final RectShape shape, final int height, final int width, final int fontSize, final float radius,
                         final int borderWidth) {
        super(shape);

        this.shape = shape;
        this.height = height;
        this.width = width;
        this.cornerRadius = radius;

        this.text = text;
        this.fillColor = color;
        this.fontSize = fontSize;

        this.textPaint = new Paint();
        this.textPaint.setColor(textPaint.getColor());
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(textPaint.isFakeBoldText());
        this.textPaint.setStyle(textPaint.getStyle());
        this.textPaint.setTypeface(textPaint.getTypeface());
        this.textPaint.setTextAlign(textPaint.getTextAlign());
        this.textPaint.setStrokeWidth(textPaint.getStrokeWidth());

        this.borderWidth = borderWidth;
        borderPaint = new Paint();
        borderPaint.setColor(paint.getColor());
        borderPaint.setStyle(paint.getStyle());
        borderPaint.setStrokeWidth(paint.getStrokeWidth());

        getPaint().setColor(fillColor);
    }

    /**
     * Scales each channel by 0.9 and returns an opaque color, e.g. gray 136,136,136 becomes
     * 122,122,122; any alpha in the input is dropped.
     */
    private  int darken(int color) {
        float FACTOR = 0.9f;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.rgb((int) (r * FACTOR), (int) (g * FACTOR), (int) (b * FACTOR));
    }

    @Override
    public void draw(Canvas canvas) {
        // The superclass draws the filled shape with getPaint, whose color is fillColor.
        super.draw(canvas);
        Rect r = getBounds();

        if(borderWidth > 0){
            drawBorder(canvas);
        }
        // Saves the canvas so the translate to the bounds' corner is undone by restoreToCount
        // below.
        int count = canvas.save();
        canvas.translate(r.left, r.top);

        // A negative size means fit to the bounds; the builder's default of -1 always takes this
        // path.
        int width = this.width < 0 ? r.width() : this.width;
        int height  = this.height < 0 ? r.height() : this.height;


        // A negative fontSize becomes half the shorter side, e.g. 100x60 bounds give 30.
        int fontSize = this.fontSize < 0 ? Math.min(width, height) / 2 : this.fontSize;

        textPaint.setTextSize(fontSize);

        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs. For example, ascent -28 and descent 8 with height 60 put the
        // baseline at 40.
        canvas.drawText(text,  width / 2 ,  height / 2 - (textPaint.descent() + textPaint.ascent()) / 2,  textPaint);

        canvas.restoreToCount(count);
    }

    private void drawBorder(Canvas canvas) {
        RectF r = new RectF(getBounds());
        // Insets by half the stroke width so the border stays inside the bounds; integer division
        // makes a width of 3 inset by 1.
        r.inset(borderWidth / 2, borderWidth / 2);

        // The border follows the shape type; any other RectShape gets a plain rectangle.
        if (shape instanceof OvalShape) {
            canvas.drawOval(r, borderPaint);
        }
        else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, borderPaint);
        }
        else {
            canvas.drawRect(r, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the text paint changes; the fill and the border ignore alpha and color filters.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 when no width was set, which Drawable users read as having no intrinsic size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public ConstantState getConstantState() {
        // Each call wraps this instance in a new state whose newDrawable copies it.
        return new TextDrawableState(super.getConstantState(), this);
    }


    public static TextDrawableFactory builder() {
        return new TextDrawableBuilder();
    }
}
