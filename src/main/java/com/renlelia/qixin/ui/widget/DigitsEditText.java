/*
 * A text field for dialed digits that keeps the soft keyboard hidden. After every focus change and
 * every touch, it asks InputMethodManager to hide the keyboard if the keyboard is active for this
 * view. It also rewrites accessibility text-change events into a single added or removed character
 * at the end of the text, and drops focus events.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renlelia.xyjt.R;

public class DigitsEditText extends EditText {
    public DigitsEditText(Context context) {
        this(context, null);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // getDimension already returns pixels, so the size is applied in px units to avoid scaling
        // it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.digits_text_size));
    }

    public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        InputMethodManager lManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (lManager != null && lManager.isActive(this)) {
            lManager.hideSoftInputFromWindow(
                    getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so any keyboard the touch brings up is hidden right after.
        boolean result = super.onTouchEvent(event);
        InputMethodManager lManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (lManager != null && lManager.isActive(this)) {
            lManager.hideSoftInputFromWindow(
                    getApplicationWindowToken(), 0);
        }
        return result;
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // Reports each text change as one character at the end of the old text. Pasting "45" after
        // "123" gives added 1 from index 3, and a deletion from "123" gives removed 1 from index
        // 2. Changes with equal counts, such as replacing one digit, are not sent.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            int addCount = event.getAddedCount();
            int delCount = event.getRemovedCount();
            int fromIndex = event.getBeforeText().length();

            if (addCount > delCount) {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(fromIndex);
            } else if (delCount > addCount) {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(fromIndex - 1);
            } else {
                return;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            // Focus events are swallowed, so accessibility services are not told when this field
            // gains focus.
            return;
        }

        super.sendAccessibilityEventUnchecked(event);
    }


}
