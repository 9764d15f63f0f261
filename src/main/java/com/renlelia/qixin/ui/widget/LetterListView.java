/*
 * Draws an index bar of 27 equal cells, "#" then A to Z, spread over the padded height. A touch
 * maps its Y to a cell, and each time the cell changes during DOWN or MOVE the letter is reported
 * through onQuery, highlighted and shown in the overlay. UP or CANCEL clears the highlight and the
 * tint and hides the overlay. The overlay is a separate window view: init adds it once and release
 * removes it. Touch handling works whether or not the overlay exists. chosen is the state shared
 * between touch handling and drawing.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The letter index bar beside a contact list: "#" and A-Z drawn top to bottom. Touching or
 * sliding over it reports the letter under the finger, and a large overlay shows that letter
 * while the finger is down. init() adds the overlay to the window, release() removes it.
 */
public class LetterListView extends View {

    /**
     * Array order is cell order from top to bottom, so a cell index is used directly as an index
     * into this array.
     */
    private static final String[] LETTERS = {
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    private TextListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted cell, or -1 while no finger is down.
     */
    private int chosen = -1;
    /**
     * Null before init, after a failed add and after release.
     */
    private TextView overlay;
    private WindowManager windowManager;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Adds the letter overlay to the window of the given context (an Activity).
     */
    public void init(Context context) {
        // A second call is ignored while the overlay exists. After release, init can add a new
        // one.
        if (overlay != null) {
            return;
        }
        overlay = new TextView(context);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0x99000000);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(View.INVISIBLE);
        // An 80 dp square; at density 2 this is 160 px.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        // The window neither takes touches nor takes focus, so the activity underneath keeps both.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(overlay, lp);
        } catch (RuntimeException e) {
            // No window to attach to yet: the letters still work without the overlay.
            overlay = null;
        }
    }

    /**
     * Removes the overlay from the window.
     */
    public void release() {
        // overlay is nulled in every case, including when removal throws, so touches stop using
        // it.
        if (overlay != null && windowManager != null) {
            try {
                windowManager.removeView(overlay);
            } catch (RuntimeException e) {
                // already removed with its window
            }
        }
        overlay = null;
    }

    public void setOnTouchLetterChangedListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        // A view with no inner height draws nothing, which also avoids a zero cell size.
        if (height <= 0) {
            return;
        }
        // Example: an inner height of 540 px gives cells of 20 px.
        float cell = height / (float) LETTERS.length;
        // The text fills 80% of a cell but never exceeds 14 sp, so tall bars keep small letters.
        paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF1E88E5 : 0xFF666666);
            paint.setTypeface(i == chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The baseline is placed so the text is centred in its cell: ascent is negative, so
            // subtracting half of (descent + ascent) moves it down.
            float y = getPaddingTop() + cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: with a 540 px inner height and no padding, Y = 105 gives 105 / 540 * 27 = 5.25,
        // which truncates to 5, "E". Touches far above or below the bar give indexes out of range.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x22000000);
                // Only a change of cell is reported, so moving within one letter does not repeat
                // the callback. Out-of-range indexes are ignored, but the event is still consumed.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onQuery(LETTERS[index]);
                    }
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                // Consuming DOWN makes the later MOVE, UP and CANCEL events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting chosen lets the next touch on the same letter report it again.
                chosen = -1;
                if (overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
        }
        // Any other action, such as a second pointer, gets the default View handling.
        return super.onTouchEvent(event);
    }
}
