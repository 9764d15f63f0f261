/*
 * Builds its keys in code as four rows of equal-width TextViews and tags each live key with its
 * KeyboardButtonEnum. A tap reads that tag and sends both callbacks in a row with nothing in
 * between, so the listener can check a full PIN on the same tap. setKeyTextColor walks the same
 * row structure the constructor creates.
 */
package com.github.orangegangsters.lollipin.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.interfaces.KeyboardButtonClickedListener;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.renlelia.xyjt.R;

/**
 * The PIN keyboard: digits 1-9, 0 and clear in four rows. A tap reports the key, then onRippleAnimationEnd().
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Indexed by digit, so DIGIT_IDS[7] is the id of key 7.
     */
    private static final int[] DIGIT_IDS = {
            R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5,
            R.id.pin_code_button_6, R.id.pin_code_button_7, R.id.pin_code_button_8,
            R.id.pin_code_button_9
    };

    private KeyboardButtonClickedListener listener;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // -1 marks the clear key and -2 an empty cell with no text, tag or listener, which keeps 0
        // in the middle of the last row.
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-2, 0, -1}};
        for (int[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int key : row) {
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                // Each key is 64 dp tall, so at density 2 it is 128 px; a width of 0 with weight 1
                // splits each row into three equal columns.
                int height = Math.round(64 * getResources().getDisplayMetrics().density);
                LayoutParams lp = new LayoutParams(0, height, 1f);
                if (key >= 0) {
                    button.setText(String.valueOf(key));
                    button.setId(DIGIT_IDS[key]);
                    button.setTag(KeyboardButtonEnum.ofDigit(key));
                    button.setOnClickListener(this);
                } else if (key == -1) {
                    button.setText(R.string.pin_lock_clear);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    button.setId(R.id.pin_code_button_clear);
                    button.setTag(KeyboardButtonEnum.BUTTON_CLEAR);
                    button.setOnClickListener(this);
                }
                line.addView(button, lp);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener l) {
        listener = l;
    }

    /** Sets the text colour of every key. */
    public void setKeyTextColor(int color) {
        // Assumes every child is a row of TextViews, which holds for the views the constructor
        // adds; any other child would fail the casts. The empty cell is coloured too, with no
        // visible effect.
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout line = (LinearLayout) getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                ((TextView) line.getChildAt(j)).setTextColor(color);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only tagged keys reach the listener, so tapping the empty cell does nothing.
        if (listener != null && v.getTag() instanceof KeyboardButtonEnum) {
            listener.onKeyboardClick((KeyboardButtonEnum) v.getTag());
            listener.onRippleAnimationEnd();
        }
    }
}
