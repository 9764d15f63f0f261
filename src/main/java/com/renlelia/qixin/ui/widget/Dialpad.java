/*
 * Builds the keypad in code as a vertical stack of five rows of equal height, each row a
 * horizontal line of buttons of equal width. Labels, key codes and tones come from three arrays
 * read at the same index, and a last row adds delete and call. Each button only forwards events to
 * the single KeyEventListener set through setOnDialKeyListener; with none set, taps do nothing and
 * long presses are not consumed.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlelia.xyjt.R;

/**
 * The dial keyboard of the phone tab: 1-9, *, 0, #, then delete and call. A tap reports
 * onItemChanged(keyCode, toneType) (tone 501 means no tone, used by delete and call); a long press
 * reports onItemSelected(keyCode) (delete clears, 0 gives "+", * gives ",").
 */
public class Dialpad extends LinearLayout {

    /** The tone id that plays nothing. */
    public static final int NO_TONE = 501;

    /**
     * Parallel to KEY_CODES and TONES: entry i of each describes the same key, so all three must
     * keep the same length and order.
     */
    private static final String[] LABELS = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"
    };
    private static final int[] KEY_CODES = {
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
            KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND
    };
    private static final int[] TONES = {
            ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
            ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P
    };

    private KeyEventListener listener;

    public Dialpad(Context context) {
        this(context, null);
    }

    public Dialpad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Dialpad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        // Starts a new row at i = 0, 3, 6 and 9, giving four rows of three keys: 1-3, 4-6, 7-9 and
        // "*", 0, "#".
        for (int i = 0; i < LABELS.length; i++) {
            if (i % 3 == 0) {
                row = newRow(context);
            }
            addKey(row, LABELS[i], KEY_CODES[i], TONES[i]);
        }
        // A fifth row holds only two keys, so with equal weights each takes half the width.
        row = newRow(context);
        addKey(row, context.getString(R.string.dialpad_delete), KeyEvent.KEYCODE_DEL, NO_TONE);
        addKey(row, context.getString(R.string.dialpad_call), KeyEvent.KEYCODE_CALL, NO_TONE);
    }

    public void setOnDialKeyListener(KeyEventListener listener) {
        this.listener = listener;
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        // Zero height with weight 1 makes every row share the pad's height equally.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return row;
    }

    private void addKey(LinearLayout row, String label, final int keyCode, final int tone) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        key.setGravity(Gravity.CENTER);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Keys with no tone send NO_TONE here, and the listener decides what that
                    // means.
                    listener.onItemChanged(keyCode, tone);
                }
            }
        });
        key.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(keyCode);
                    // The long press is consumed only when a listener handled it; otherwise false
                    // lets the system treat it as unhandled.
                    return true;
                }
                return false;
            }
        });
        // Zero width with weight 1 splits the row's width equally among its keys.
        row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
