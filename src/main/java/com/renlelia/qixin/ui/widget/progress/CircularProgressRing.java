/*
 * Holds and paints the state of an animated circular progress arc for the Drawable passed in as
 * callback. Trim values and rotation are fractions of a turn that draw converts to degrees. The
 * arc uses the current entry of the colors array, an optional triangular arrow follows the arc's
 * end, and an alpha below 255 fades the ring by painting the background color over it. Most
 * appearance setters call invalidateSelf to request a redraw. storeOriginals saves the current
 * trims and rotation for the snapshot getters, and resetProgress zeroes both sets.
 */
package com.renlelia.qixin.ui.widget.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

class CircularProgressRing {
    private final Drawable.Callback callback;
    /**
     * Reused on every draw instead of allocating a new rectangle.
     */
    private final RectF ring=new RectF();

    private float startTrim=0.0f;
    private float endTrim=0.0f;
    private float rotation=0.0f;
    private float strokeWidth=5.0f;
    /**
     * The default is half the default stroke width; setInsets recomputes it.
     */
    private float inset=2.5f;
    /**
     * Must be set through setColors before draw or advanceColor, which index into it.
     */
    private int[]colors;

    private int colorIndex;
    private float startTrimSnapshot;
    private float endTrimSnapshot;
    private float rotationSnapshot;
    private final Paint ringPaint=new Paint();
    private final Paint circlePaint=new Paint();
    /**
     * A value of 0 or less makes setInsets fall back to half the stroke width.
     */
    private double ringRadius;

    private int backgroundColor;
    private boolean showArrow;
    private Path arrowPath;
    private float arrowScale;
    private int arrowWidth;
    private int arrowHeight;
    private final Paint arrowPaint=new Paint();

    private int alpha;

    public CircularProgressRing(Drawable.Callback callback){
        this.callback=callback;
        ringPaint.setStrokeCap(Paint.Cap.SQUARE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);

        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setAntiAlias(true);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    public void setArrowDimensions(float width, float height) {
        arrowWidth = (int) width;
        arrowHeight = (int) height;
    }

    public void draw(Canvas canvas,Rect bounds){
        final RectF RECT = this.ring;
        RECT.set(bounds);
        RECT.inset(inset,inset);
        // For example, startTrim 0.1 and rotation 0.25 give 126 degrees, and endTrim 0.6 gives
        // 306, so the sweep is 180.
        final float startAngle = (startTrim + rotation) * 360;
        final float endAngle = (endTrim + rotation) * 360;
        final float sweepAngle = endAngle - startAngle;

        ringPaint.setColor(colors[colorIndex]);
        canvas.drawArc(RECT,startAngle,sweepAngle,false,ringPaint);

        drawArrow(canvas,startAngle,sweepAngle,bounds);

        // At alpha 255 no overlay is drawn; at alpha 0 the background color is fully opaque and
        // covers the ring.
        if (alpha<255){
            circlePaint.setColor(backgroundColor);
            circlePaint.setAlpha(255-alpha);
            canvas.drawCircle(bounds.exactCenterX(),bounds.exactCenterY(),bounds.width()/2,circlePaint);
        }
    }

    private void drawArrow(Canvas canvas, float startAngle, float sweepAngle, Rect bounds) {
        if (showArrow){
            // The path is reused across frames, and reset clears the previous triangle.
            if (arrowPath==null){
                arrowPath=new Path();
                arrowPath.setFillType(Path.FillType.EVEN_ODD);
            }else {
                arrowPath.reset();
            }

            // Uses integer division: an inset of 5.5 gives 5/2 = 2, which is then scaled by
            // arrowScale.
            float arrowTipOffsetFromRing=((int)inset)/2*arrowScale;
            // Angle 0 places the arrow at the ring's rightmost point; the canvas rotation below
            // moves it to the arc's end.
            float x = (float) (ringRadius * Math.cos(0) + bounds.exactCenterX());
            float y = (float) (ringRadius * Math.sin(0) + bounds.exactCenterY());
            arrowPath.moveTo(0,0);
            arrowPath.lineTo(arrowWidth*arrowScale,0);
            arrowPath.lineTo(arrowWidth*arrowScale/2,arrowHeight*arrowScale);
            arrowPath.offset(x-arrowTipOffsetFromRing,y);
            arrowPath.close();
            arrowPaint.setColor(colors[colorIndex]);
            // The rotation is not undone, so any later drawing on this canvas is rotated too. The
            // overlay circle in draw is centred on the pivot, so it looks the same.
            canvas.rotate(startAngle+sweepAngle-5f,bounds.exactCenterX(),bounds.exactCenterY());
            canvas.drawPath(arrowPath,arrowPaint);
        }
    }
    public void setColors(@NonNull int[] colors) {
        this.colors = colors;
        // Resetting to 0 keeps the index in range when a shorter array replaces a longer one.
        setColorIndex(0);
    }

    public void setColorIndex(int index) {
        colorIndex = index;
    }

    public void advanceColor() {
        // Wraps around; for example, with 3 colors, index 2 goes back to 0.
        colorIndex = (colorIndex + 1) % colors.length;
    }

    /**
     * Only the ring paint is filtered; the arrow and the overlay keep their own paints.
     */
    public void setColorFilter(ColorFilter filter) {
        ringPaint.setColorFilter(filter);
        invalidateSelf();
      }

    public void setAlpha(int alpha) {
        // Unlike the other setters, this does not request a redraw.
        this.alpha=alpha;
      }

    public int getAlpha() {
        return alpha;
      }

      /**
       * @param strokeWidth set the stroke width of the ring.
       */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth=strokeWidth;
        ringPaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
      }

      /**
       * @return stroke width of the ring.
       */
    public float getStrokeWidth() {
        return strokeWidth;
      }

    public void setStartTrim(float startTrim) {
        this.startTrim=startTrim;
        invalidateSelf();
      }

    public float getStartTrim() {
        return startTrim;
      }

    public float getStartTrimSnapshot() {
        return startTrimSnapshot;
      }

    public float getEndTrimSnapshot() {
        return endTrimSnapshot;
      }

    public void setEndTrim(float endTrim) {
        this.endTrim=endTrim;
        invalidateSelf();
      }

    public float getEndTrim() {
        return endTrim;
      }

    public void setRotation(float rotation) {
        this.rotation=rotation;
        invalidateSelf();
      }

    public void setInsets(int width, int height) {
        // Call after setRingRadius and setStrokeWidth, since the inset is derived from them. For
        // example, 100x80 bounds with ringRadius 35 give 40 - 35 = 5, and the fallback with stroke
        // width 5 gives ceil(2.5) = 3.
        final float minEdge=Math.min(width,height);
        if (ringRadius<=0 || minEdge<0){
            inset=(float) Math.ceil(strokeWidth/2.0f);
        }else {
            inset=(float)(minEdge/2.0f-ringRadius);
        }
      }

    public void setRingRadius(double ringRadius) {
        this.ringRadius=ringRadius;
      }

    public double getRingRadius() {
        return ringRadius;
      }

    public void setShowArrow(boolean showArrow) {
        // Requests a redraw only when the value actually changes.
        if (this.showArrow!=showArrow){
            this.showArrow=showArrow;
            invalidateSelf();
        }
      }

    public void setArrowScale(float scale) {
        if (scale!=this.arrowScale){
            this.arrowScale=scale;
            invalidateSelf();
        }
      }

    public float getRotationSnapshot() {
        return rotationSnapshot;
      }

    public void storeOriginals() {
        startTrimSnapshot=startTrim;
        endTrimSnapshot=endTrim;
        rotationSnapshot=rotation;
      }

    public void resetProgress() {
        // Snapshots are cleared as well, so later snapshot reads return 0.
        startTrimSnapshot=0;
        endTrimSnapshot=0;
        rotationSnapshot=0;

        setStartTrim(0);
        setEndTrim(0);
        setRotation(0);
      }

    private void invalidateSelf() {
        // Passes null as the drawable, so the callback must accept a null argument.
        callback.invalidateDrawable(null);
      }
}
