/*
 * Draws a switch whose track colour blends from grey to green as the thumb moves right, and moves
 * the thumb by touch and by a frame loop on the main thread. A tap goes through performClick to
 * toggle, which starts a slide toward the other side rather than flipping at once. A drag past the
 * touch slop moves the thumb directly, and on release it slides toward the side its centre is on.
 * Each slide posts frames every 16 ms that pass a fixed step to the animation listener until it
 * reports the thumb is no longer inside.
 */
package com.renlelia.qixin.ui.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb. A tap slides the thumb to the other side,
 * a drag moves it with the finger and lets it slide to the nearer side; the checked state follows
 * where the thumb stops. With setIsSlidable(false) the user cannot move it, only code can.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFD5D5D5;
    private static final int FRAME_DELAY = 16;

    boolean animating = false;
    Rect boundsRect;
    Rect thumbRect;

    private boolean slidable = true;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SwitchButtonAnimListener animListener;
    private int stepPx;
    private int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        boundsRect = new Rect();
        thumbRect = new Rect();
        animListener = new SwitchButtonAnimHandler(this);
        // The step is 4 dp per frame and at least 1 px; at density 2 the default 100 by 60 px
        // switch has 40 px of travel, so a slide takes five 8 px frames.
        stepPx = Math.max(1, (int) (4 * density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumbPaint.setColor(0xFFFFFFFF);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(density);
        thumbStrokePaint.setColor(0xFFBBBBBB);
        setClickable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    public void setIsSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // boundsRect is the area inside the padding; after a resize the thumb snaps to the side
        // that matches the current state.
        boundsRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        placeThumb(isChecked());
    }

    /** Puts the thumb at the right edge when checked, the left edge when not. */
    private void placeThumb(boolean checked) {
        // setChecked can run from the CompoundButton constructor before these fields are assigned,
        // so placement is skipped then and onSizeChanged places the thumb later.
        if (boundsRect == null || thumbRect == null) {
            return;
        }
        int size = boundsRect.height();
        if (checked) {
            thumbRect.set(boundsRect.right - size, boundsRect.top, boundsRect.right, boundsRect.bottom);
        } else {
            thumbRect.set(boundsRect.left, boundsRect.top, boundsRect.left + size, boundsRect.bottom);
        }
        invalidate();
    }

    /** Moves the thumb by offset pixels, kept within the track. */
    void moveThumb(int offset) {
        // For example, a track from 0 to 100 with a 60 px thumb at 0 and an offset of 50 gives
        // newLeft 50, which would end at 110, so it is set to 40. Callers invalidate.
        int newLeft = thumbRect.left + offset;
        int width = thumbRect.width();
        if (newLeft < boundsRect.left) {
            newLeft = boundsRect.left;
        }
        if (newLeft + width > boundsRect.right) {
            newLeft = boundsRect.right - width;
        }
        thumbRect.offsetTo(newLeft, thumbRect.top);
    }

    /** Checked when the thumb's centre is on the right half of the track. */
    boolean getStatusBasedOnPos() {
        // The comparison is strict, so a thumb centred exactly in the middle counts as unchecked.
        return thumbRect.centerX() > boundsRect.centerX();
    }

    /** Sets the checked state from where the thumb stopped (reports to the listener). */
    void setCheckedInClass(boolean checked) {
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // During a slide the thumb stays where the animation put it instead of snapping to an
        // edge.
        if (!animating) {
            placeThumb(checked);
        }
    }

    @Override
    public void toggle() {
        if (animating) {
            return;
        }
        // Before layout there is no track to slide along, so the state flips at once.
        if (boundsRect.isEmpty()) {
            super.toggle();
            return;
        }
        slideTo(!isChecked());
    }

    private void slideTo(boolean checked) {
        startAnimation(checked ? stepPx : -stepPx);
    }

    private void startAnimation(final int velocity) {
        animListener.onAnimationStart();
        final Runnable frame = new Runnable() {
            @Override
            public void run() {
                animListener.onAnimationUpdate(velocity);
                if (animListener.isThumbInside()) {
                    handler.postDelayed(this, FRAME_DELAY);
                } else {
                    animListener.onAnimationEnd();
                }
            }
        };
        // The first frame is posted, not run inline; each frame reposts itself while the thumb is
        // inside, then calls onAnimationEnd once.
        handler.post(frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this view gets no more events of that gesture,
        // so neither a drag nor a tap does anything.
        if (!slidable || !isEnabled() || animating) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is not a drag, so a slightly shaky tap still ends
                // as a click.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int offset = (int) (x - lastX);
                    moveThumb(offset);
                    // Adding the truncated offset instead of setting lastX to x keeps the
                    // fraction: moving from 10 to 12.7 moves 2 px and leaves lastX at 12, so the
                    // 0.7 counts on the next move.
                    lastX += offset;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // After a drag the thumb slides to the side its centre is on; without a drag only
                // ACTION_UP counts as a click, and a cancel does nothing.
                if (dragging) {
                    dragging = false;
                    slideTo(getStatusBasedOnPos());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (boundsRect.isEmpty()) {
            return;
        }
        // fraction is how far along its travel the thumb is, 0 at left and 1 at right; max(1, ...)
        // avoids dividing by zero when the thumb is as wide as the track.
        float range = Math.max(1, boundsRect.width() - thumbRect.width());
        float fraction = (thumbRect.left - boundsRect.left) / range;
        trackPaint.setColor(blend(COLOR_OFF, COLOR_ON, fraction));
        float radius = boundsRect.height() / 2f;
        drawRect.set(boundsRect);
        canvas.drawRoundRect(drawRect, radius, radius, trackPaint);
        float inset = thumbStrokePaint.getStrokeWidth();
        drawRect.set(thumbRect.left + inset, thumbRect.top + inset, thumbRect.right - inset, thumbRect.bottom - inset);
        canvas.drawOval(drawRect, thumbPaint);
        canvas.drawOval(drawRect, thumbStrokePaint);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel is interpolated on its own and truncated: red from 0xD5 (213) to 0x4C (76)
        // at 0.5 gives 144.5, stored as 144.
        fraction = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
