/*
 * Draws either a bitmap clipped to a circle with an optional ring border, or, in character mode, a
 * filled circle with up to two title characters centred in it. Every image setter turns its input
 * into a bitmap and calls updateShader, which works out the border and image radii and a
 * centre-crop shader matrix from the current view size. Calls made before initView has run are
 * deferred through pendingShaderUpdate, and onSizeChanged reruns updateShader. onMeasure fixes the
 * diameter used by the character circle. The scale type is locked to CENTER_CROP and
 * adjustViewBounds cannot be turned on.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.xyjt.R;

public class CircleImageView extends ImageView {
    /**
     * Format of the bitmaps that toBitmap renders non-bitmap drawables into.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * The only scale type accepted; updateShaderMatrix does its own centre-crop mapping for the
     * shader.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private Paint backgroundPaint;
    private Bitmap bitmap;
    private int bitmapHeight;
    private int bitmapWidth;
    private float borderRadius;
    private RectF circleBounds;
    private float circleRadius;
    private int diameter;
    private final RectF drawBounds = new RectF();
    private ColorFilter selectColorFilter;
    private TextPaint titlePaint;
    private BitmapShader circleShader;
    private int backgroundColor = R.color.circle_bg_color;
    /**
     * True draws the coloured circle with title text; false draws the shaded image circle.
     */
    private boolean characterView;
    private boolean initialized;
    /**
     * When true the image fills the whole view under the border; when false it is inset by the
     * border width.
     */
    private boolean borderOverlay;
    private final Paint borderPaint = new Paint();
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    /**
     * Has no initializer, so a value set while the ImageView constructor calls an overridden
     * setter survives field initialization, as does bitmap.
     */
    private boolean pendingShaderUpdate;
    private final RectF viewBounds = new RectF();
    private int titleColor = Color.WHITE;
    /**
     * Shown in character mode until the title attribute or setTitleText replaces it.
     */
    private String titleText = "A";
    private float titleSize = 12f;
    private Typeface titleTypeface = Typeface.defaultFromStyle(0);

    public CircleImageView(Context context) {
        super(context);
        initView();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styleable indexes read below: 0 border width, 1 border colour, 2 overlay, 3 title, 4
        // title size, 5 title colour, 6 character mode, 7 background colour.
        TypedArray array = context.obtainStyledAttributes(attrs, com.renlelia.qixin.R.styleable.CircleImageView, defStyle, 0);
        this.borderWidth = array.getDimensionPixelSize(0, 0);
        // -16777216 is 0xFF000000, opaque black, and the -1 used for the title colour is
        // 0xFFFFFFFF, opaque white.
        this.borderColor = array.getColor(1, -16777216);
        this.borderOverlay = array.getBoolean(2, false);
        this.characterView = array.getBoolean(6, false);
        // Without the attribute the default "A" stays, and a value read here is not trimmed to two
        // characters as setTitleText does.
        if (array.hasValue(3)) {
            this.titleText = array.getString(3);
        }
        this.backgroundColor = array.getColor(7, context.getResources().getColor(R.color.circle_bg_color));
        this.titleColor = array.getColor(5, -1);
        this.titleSize = array.getDimension(4, 12f);
        // Recycled after the last read; the array cannot be used after this.
        array.recycle();
        // Runs after the attributes are read so the paints pick up the colours and title size set
        // there.
        initView();
    }

    private void initView() {
        // Goes straight to ImageView, past this class's own setScaleType check.
        super.setScaleType(SCALE_TYPE);
        this.initialized = true;
        // Replays an updateShader call that came in before initialization, e.g. from the
        // superclass constructor.
        if (this.pendingShaderUpdate) {
            updateShader();
            this.pendingShaderUpdate = false;
        }
        // The paints are built once here from the current fields; later changes reach them through
        // updateTitlePaint and updatePaintColors.
        this.titlePaint = new TextPaint();
        this.titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.titlePaint.setTypeface(this.titleTypeface);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setLinearText(true);
        this.titlePaint.setColor(this.titleColor);
        this.titlePaint.setTextSize(this.titleSize);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(this.backgroundColor);
        this.circleBounds = new RectF();
    }

    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            // Any other scale type throws; passing CENTER_CROP is accepted and does nothing.
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            // Only enabling throws; passing false is a no-op.
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * super.onDraw is never called, so the drawable itself is never drawn; only the shader circle
     * or the character circle appears.
     */
    protected void onDraw(Canvas canvas) {
        if (this.characterView) {
            this.circleBounds.set(0.0f, 0.0f, (float) this.diameter, (float) this.diameter);
            // Centres a square of the measured diameter, e.g. a 120x80 view gives diameter 80 and
            // an offset of (20, 0); integer division drops half pixels.
            this.circleBounds.offset((float) ((getWidth() - this.diameter) / 2), (float) ((getHeight() - this.diameter) / 2));
            float x = this.circleBounds.centerX();
            float y = this.circleBounds.centerY();
            // The ascent is negative and the descent positive, so subtracting their mean centres
            // the glyphs, e.g. ascent -10 and descent 3 move the baseline 3.5 below the centre.
            float textBaseY = y - ((this.titlePaint.descent() + this.titlePaint.ascent()) / 2.0f);
            canvas.drawOval(this.circleBounds, this.backgroundPaint);
            canvas.drawText(this.titleText, (float) ((int) x), (float) ((int) textBaseY), this.titlePaint);
        } else if (getDrawable() != null && this.bitmap != null) {
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), this.circleRadius, this.imagePaint);
            if (this.borderWidth != 0) {
                canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), this.borderRadius, this.borderPaint);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both radii and the shader matrix depend on the view size, so they are recomputed for
        // each new size.
        updateShader();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize gives 80 px when unconstrained, at most the limit under AT_MOST, and the
        // exact size under EXACTLY; the result replaces the size ImageView measured.
        int width = resolveSize(80, widthMeasureSpec);
        int height = resolveSize(80, heightMeasureSpec);
        // The smaller side, so the character circle always fits, e.g. 120x80 gives 80.
        this.diameter = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Repaints only when the colour actually changes.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            // updateShader recomputes the radii; with no bitmap it returns without redrawing.
            updateShader();
        }
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay != this.borderOverlay) {
            this.borderOverlay = borderOverlay;
            updateShader();
        }
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Kept directly, so the shader samples the very bitmap passed in.
        this.bitmap = bm;
        updateShader();
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Non-bitmap drawables are rendered into a new bitmap; see toBitmap.
        this.bitmap = toBitmap(drawable);
        updateShader();
    }

    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        this.bitmap = toBitmap(getDrawable());
        updateShader();
    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * The filter is put on imagePaint, so it tints the image circle but not the border or
     * character mode, and ImageView's own filter is left untouched.
     */
    public void setColorFilter(ColorFilter cf) {
        if (cf != this.selectColorFilter) {
            this.selectColorFilter = cf;
            this.imagePaint.setColorFilter(this.selectColorFilter);
            invalidate();
        }
    }

    public void setSelectorColor(int color) {
        // SRC_ATOP paints the colour over the image's opaque pixels and keeps its alpha; unlike
        // setColorFilter this always replaces the filter and repaints.
        this.selectColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        this.imagePaint.setColorFilter(this.selectColorFilter);
        invalidate();
    }

    public void setSelectorVisiability(boolean visiability) {
        if (visiability) {
            // Tints with the listTextColor resource; false removes the tint from the paint.
            this.selectColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.listTextColor), PorterDuff.Mode.SRC_ATOP);
            this.imagePaint.setColorFilter(this.selectColorFilter);
        } else {
            this.imagePaint.setColorFilter(null);
        }
        invalidate();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            // A ColorDrawable or any drawable without intrinsic size gets a 2x2 bitmap, and the
            // shader stretches it.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // Renders at the drawable's intrinsic size so the shader gets its native
                // resolution.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            // Stretches the drawable over the whole target bitmap before drawing it into it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError it returns null, so updateShader skips the work and onDraw shows
            // nothing.
            return null;
        }
    }

    private void updateShader() {
        if (!this.initialized) {
            // Called before initView, e.g. from the superclass constructor when paints and rects
            // may not exist yet, so the update is deferred.
            this.pendingShaderUpdate = true;
        } else if (this.bitmap != null) {
            // CLAMP repeats edge pixels outside the bitmap so the circle has no transparent gaps.
            this.circleShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.imagePaint.setAntiAlias(true);
            this.imagePaint.setShader(this.circleShader);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            this.viewBounds.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            // The stroke is centred on the path, so the width is subtracted before halving: a
            // 100x100 view with a 4 px border gives radius 48 and a ring from 46 to 50.
            this.borderRadius = Math.min((this.viewBounds.height() - ((float) this.borderWidth)) / 2.0f, (this.viewBounds.width() - ((float) this.borderWidth)) / 2.0f);
            this.drawBounds.set(this.viewBounds);
            if (!this.borderOverlay) {
                // Insetting by the full width keeps the image inside the ring: in the same example
                // the box becomes 92x92 and circleRadius 46 meets the ring's inner edge.
                this.drawBounds.inset((float) this.borderWidth, (float) this.borderWidth);
            }
            this.circleRadius = Math.min(this.drawBounds.height() / 2.0f, this.drawBounds.width() / 2.0f);
            updateShaderMatrix();
            invalidate();
        }
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0.0f;
        float dy = 0.0f;
        // A null argument resets the matrix to identity before the new scale and shift are set.
        this.shaderMatrix.set(null);
        // Cross-multiplying compares aspect ratios without division: a wider bitmap is scaled to
        // the box height and centred horizontally, a taller one to the width and centred
        // vertically.
        if (((float) this.bitmapWidth) * this.drawBounds.height() > this.drawBounds.width() * ((float) this.bitmapHeight)) {
            scale = this.drawBounds.height() / ((float) this.bitmapHeight);
            // E.g. a 200x100 bitmap in a 92x92 box: scale 0.92, scaled width 184, dx = (92 - 184)
            // / 2 = -46.
            dx = (this.drawBounds.width() - (((float) this.bitmapWidth) * scale)) * 0.5f;
        } else {
            scale = this.drawBounds.width() / ((float) this.bitmapWidth);
            dy = (this.drawBounds.height() - (((float) this.bitmapHeight) * scale)) * 0.5f;
        }
        this.shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting rounds to whole pixels (casts truncate toward zero, so -46
        // becomes -45); the box offset then moves the image inside any border inset.
        this.shaderMatrix.postTranslate((float) ((int) (dx + 0.5f)) + this.drawBounds.left, (float) ((int) (dy + 0.5f)) + this.drawBounds.top);
        this.circleShader.setLocalMatrix(this.shaderMatrix);
    }

    public String getTitleText() {
        return this.titleText;
    }

    public void setTitleText(String titleText) {
        // Null or empty clears the title.
        if (TextUtils.isEmpty(titleText)) {
            this.titleText = "";
            invalidate();
            return;
        }
        // Removes plain spaces, then keeps the last two characters, e.g. "Zhang San" becomes
        // "ZhangSan" and then "an".
        String text = titleText.replaceAll(" ", "");
        if (text.length() > 2) {
            this.titleText = text.substring(text.length() - 2, text.length());
            invalidate();
            return;
        }
        this.titleText = text;
        invalidate();
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * The circle takes the colour that key (a jid or name) gives the generated avatars.
     */
    public void setBackgroundColor(String backgroundColor) {
        // Takes a String key, so this overloads rather than overrides
        // View.setBackgroundColor(int); the colour reaches backgroundPaint and shows only in
        // character mode.
        this.backgroundColor = AvatarUtils.colorFor(backgroundColor);
        updatePaintColors();
        invalidate();
    }

    public float getTitleSize() {
        return this.titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        // No invalidate here, so the new size shows at the next redraw.
        updateTitlePaint();
    }

    private void updateTitlePaint() {
        this.titlePaint.setTypeface(this.titleTypeface);
        this.titlePaint.setTextSize(this.titleSize);
    }

    private void updatePaintColors() {
        this.backgroundPaint.setColor(this.backgroundColor);
        this.borderPaint.setColor(this.borderColor);
    }

    public void setCharacterview(boolean characterview) {
        if (characterview != this.characterView) {
            // No invalidate either, so the switch between image and character mode appears at the
            // next redraw.
            this.characterView = characterview;
        }
    }
}
