/*
 * Paints a default avatar picture stretched to fill the view on top of what ImageView drew, then a
 * status badge chosen from defaultType in the bottom-right corner. setDefaultAvatar sets the type
 * and requests a redraw, and the avatar bitmap is also loaded on first draw if it is not set yet.
 * When grayed is set, onDraw darkens both bitmaps for that one draw and clears the flag.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlelia.qixin.DefaultImages;

public class AvatarView extends ImageView {
    /**
     * Matches none of the badge cases in onDraw, so a view left at this type shows the avatar with
     * no badge.
     */
    public static int DEFAULT_TYPE_NONE = -1000;
    /**
     * Also matches no badge case in onDraw.
     */
    public static int DEFAULT_TYPE_SPECIAL = -2000;
    private Bitmap badgeBitmap = null;
    private Bitmap defaultBitmap = null;
    /**
     * Selects the badge: 0 offline, 1 PC, 2 to 7 phone, 16 hang-up, 32 dialing, 48 prohibit or
     * normal depending on variant.
     */
    private int defaultType = DEFAULT_TYPE_NONE;
    /**
     * A 4x5 ColorMatrix row per output channel with the offset in the fifth column: each of R, G
     * and B loses 100, so a red of 180 becomes 80, and alpha is kept.
     */
    public float[] darkenMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, -100.0f, 0.0f, 1.0f, 0.0f, 0.0f, -100.0f, 0.0f, 0.0f, 1.0f, 0.0f, -100.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Multiplies R, G and B by 5 and subtracts 254, so 60 becomes 46, and anything from 102 up
     * clamps to 255.
     */
    public float[] contrastMatrix = new float[]{5.0f, 0.0f, 0.0f, 0.0f, -254.0f, 0.0f, 5.0f, 0.0f, 0.0f, -254.0f, 0.0f, 0.0f, 5.0f, 0.0f, -254.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    Paint paint = new Paint();
    Matrix matrix = new Matrix();
    ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * A new ColorMatrix is the identity, so this filter starts out leaving colours unchanged.
     */
    ColorFilter colorFilter = new ColorMatrixColorFilter(this.colorMatrix);
    /**
     * Each colour channel becomes 0.308R + 0.609G + 0.082B, so all three come out equal; white 255
     * maps to about 254.7.
     */
    public float[] grayscaleMatrix = new float[]{0.308f, 0.609f, 0.082f, 0.0f, 0.0f, 0.308f, 0.609f, 0.082f, 0.0f, 0.0f, 0.308f, 0.609f, 0.082f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * onDraw clears this after each draw, so it must be set again before every redraw that should
     * come out darkened.
     */
    public boolean grayed = false;
    public float[] lightenMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 100.0f, 0.0f, 1.0f, 0.0f, 0.0f, 100.0f, 0.0f, 0.0f, 1.0f, 0.0f, 100.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private Context context;
    private int variant;

    /**
     * Reloads the avatar bitmap on every call, not only the first.
     */
    public void setDefaultAvatar(int type) {
        this.defaultBitmap = DefaultImages.getAvatarBitmap(getContext());
        this.defaultType = type;
        invalidate();
    }

    public AvatarView(Context context) {
        super(context);
        this.context = context;
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lazy load for views whose setDefaultAvatar was never called.
        if (this.defaultBitmap == null) {
            this.defaultBitmap = DefaultImages.getAvatarBitmap(getContext());
        }
        if (this.defaultBitmap != null) {
            if (this.grayed) {
                this.colorMatrix.set(this.darkenMatrix);
                // The filter is rebuilt from the updated matrix before it is put on the paint.
                this.colorFilter = new ColorMatrixColorFilter(this.colorMatrix);
                this.paint.setColorFilter(this.colorFilter);
            } else {
                this.paint.setColorFilter(null);
            }
            // The darkened look lasts for this draw only; the next draw returns to normal unless
            // grayed is set again.
            this.grayed = false;
            // Independent X and Y scales stretch the avatar to the view, e.g. a 60x60 bitmap in a
            // 120x90 view scales by 2.0 and 1.5.
            float scaleX = ((float) getWidth()) / ((float) this.defaultBitmap.getWidth());
            float scaleY = ((float) getHeight()) / ((float) this.defaultBitmap.getHeight());
            this.matrix.setScale(scaleX, scaleY);
            canvas.drawBitmap(this.defaultBitmap, this.matrix, this.paint);
            // pick the status badge drawn in the bottom-right corner
            this.badgeBitmap = null;
            // Any type not listed below, including both DEFAULT_TYPE constants, leaves the badge
            // null and nothing is drawn.
            if (this.defaultType == 2 || this.defaultType == 3 || this.defaultType == 4 || this.defaultType == 5 || this.defaultType == 7 || this.defaultType == 6) {
                this.badgeBitmap = DefaultImages.getPhoneStatusBitmap(getContext());
            } else if (this.defaultType == 1) {
                this.badgeBitmap = DefaultImages.getPcStatusBitmap(getContext());
            } else if (this.defaultType == 0) {
                this.badgeBitmap = DefaultImages.getOfflineStatusBitmap(getContext());
            } else if (this.defaultType == 32) {
                this.badgeBitmap = DefaultImages.getDialingBitmap(getContext());
            } else if (this.defaultType == 48) {
                // Within type 48, a variant of 64 picks the prohibit badge and every other value
                // the normal one.
                if (this.variant == 64) {
                    this.badgeBitmap = DefaultImages.getProhibitBitmap(getContext());
                } else {
                    this.badgeBitmap = DefaultImages.getNormalBitmap(getContext());
                }
            } else if (this.defaultType == 16) {
                this.badgeBitmap = DefaultImages.getHangUpBitmap(getContext());
            }
            if (this.badgeBitmap != null) {
                // The scale is reset to 1 so the badge keeps its natural size, and the shift puts
                // its right and bottom edges on the view's, e.g. a 24x24 badge in a 100x100 view
                // lands at (76, 76); the same paint means a darkened draw darkens the badge too.
                this.matrix.setScale(1.0f, 1.0f);
                this.matrix.postTranslate((float) (getWidth() - this.badgeBitmap.getWidth()), (float) (getHeight() - this.badgeBitmap.getHeight()));
                canvas.drawBitmap(this.badgeBitmap, this.matrix, this.paint);
            }
        }
    }
}
