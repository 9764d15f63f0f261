/*
 * Text field that runs any non-empty text through SmileyParser.addSmileySpans before storing it,
 * so emoticon codes are shown as spans. Empty or null text is stored unchanged.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class EmoticonsEditText extends EditText {
    /**
     * Kept so setText can pass it to SmileyParser, since setText may run before the constructor
     * body finishes.
     */
    private Context context;

    public EmoticonsEditText(Context context) {
        super(context);
        this.context = context;
    }

    public EmoticonsEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
    }

    public EmoticonsEditText(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null and empty text skip the parser.
        if (!TextUtils.isEmpty(text)) {
            // 替换text中的表情符号
            text = SmileyParser.addSmileySpans(context,
                    text,
                    24);
            super.setText(text, type);
        } else {
            super.setText(text, type);
        }

    }
}
