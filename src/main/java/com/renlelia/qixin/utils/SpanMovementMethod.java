/*
 * Makes a TextView's ClickableLinkSpans work by touch and keys. A tap calls the span's onClick, a
 * hold past the system long-press timeout calls onViewClick through a posted LongPressRunnable,
 * and arrow keys step the selection between links on the visible lines. The touch path shares
 * pressed and longPressTriggered with that runnable, and events it does not consume fall back to
 * ScrollingMovementMethod.
 */
package com.renlelia.qixin.utils;

import android.os.Handler;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpanMovementMethod extends ScrollingMovementMethod {
    private static SpanMovementMethod instance;
    /**
     * Zero-width marker set by onTakeFocus for backward focus; when nothing is selected,
     * moveSelection uses it to search from the end of the text.
     */
    private static Object selectionSpan = new NoCopySpan.Concrete();
    /**
     * Bound to the Looper of the thread that constructs the instance, which is where the
     * long-press runnable runs.
     */
    private Handler handler = new Handler();
    boolean longPressTriggered;
    boolean longPressEnabled = true;
    private float[] downPoint = new float[2];
    private LongPressRunnable longPressRunnable;

    private boolean pressed;

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable text, int keyCode, int movementMetaState, KeyEvent event) {
        boolean handled = true;
        switch(keyCode) {
            // A first, unmodified press of DPAD_CENTER or ENTER goes to the selected link. Other
            // cases fall through to the default handling.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if(KeyEvent.metaStateHasNoModifiers(movementMetaState) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && this.moveSelection(1, widget, text)) {
                    break;
                }
            default:
                handled = super.handleMovementKey(widget, text, keyCode, movementMetaState, event);
        }
        return handled;
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        // Up and left select the previous visible link, and down and right select the next; when
        // none is found, the key scrolls as usual.
        return this.moveSelection(2, widget, buffer)?true:super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        return this.moveSelection(3, widget, buffer)?true:super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        return this.moveSelection(2, widget, buffer)?true:super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        return this.moveSelection(3, widget, buffer)?true:super.right(widget, buffer);
    }

    // direction: 1 = click the selected link, 2 = select the previous link, 3 = select the next link
    private boolean moveSelection(int direction, TextView widget, Spannable buffer) {
        boolean moved = false;
        Layout layout = widget.getLayout();
        // Char range of the visible lines: the scroll offset plus the height minus vertical
        // padding gives the bottom edge, and candidates come only from those lines.
        int padding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int areaTop = widget.getScrollY();
        int areaBot = areaTop + widget.getHeight() - padding;
        int lineTop = layout.getLineForVertical(areaTop);
        int lineBot = layout.getLineForVertical(areaBot);
        int first = layout.getLineStart(lineTop);
        int last = layout.getLineEnd(lineBot);
        ClickableLinkSpan[] candidates = buffer.getSpans(first, last, ClickableLinkSpan.class);
        int a = Selection.getSelectionStart(buffer);
        int b = Selection.getSelectionEnd(buffer);
        int prevEnd = Math.min(a, b);
        int nextStart = Math.max(a, b);
        // There is no selection but a backward-focus marker is present, so the cursor is treated
        // as sitting at the end of the text.
        if(prevEnd < 0 && buffer.getSpanStart(selectionSpan) >= 0) {
            prevEnd = nextStart = buffer.length();
        }

        // A selection below the visible lines counts as past all of them, and one above counts as
        // before all of them. Both set prevEnd equal to nextStart, which lets every candidate
        // match in cases 2 and 3.
        if(prevEnd > last) {
            prevEnd = Integer.MAX_VALUE;
            nextStart = Integer.MAX_VALUE;
        }

        if(nextStart < first) {
            prevEnd = -1;
            nextStart = -1;
        }

        switch(direction) {
            case 1:
                // Clicks only when the selection is non-empty and exactly one link span overlaps
                // it.
                if(prevEnd != nextStart) {
                    ClickableLinkSpan[] selectedSpans = buffer.getSpans(prevEnd, nextStart, ClickableLinkSpan.class);
                    if(selectedSpans.length == 1) {
                        selectedSpans[0].onClick(widget);
                    }
                }
                break;
            case 2:
                int prevSpanEnd = -1;
                int prevSpanStart = -1;

                // Keeps the link ending latest before the selection end. With links [5,10) and
                // [20,25) and [20,25) selected, prevEnd is 20 and nextStart is 25; end 10
                // qualifies and end 25 does not, so 10..5 is selected.
                for(int i = 0; i < candidates.length; ++i) {
                    int spanEnd = buffer.getSpanEnd(candidates[i]);
                    if((spanEnd < nextStart || prevEnd == nextStart) && spanEnd > prevSpanEnd) {
                        prevSpanStart = buffer.getSpanStart(candidates[i]);
                        prevSpanEnd = spanEnd;
                    }
                }

                if(prevSpanStart >= 0) {
                    Selection.setSelection(buffer, prevSpanEnd, prevSpanStart);
                    moved = true;
                }
                break;
            case 3:
                int nextSpanEnd = Integer.MAX_VALUE;
                int nextSpanStart = Integer.MAX_VALUE;

                // Keeps the link starting earliest after prevEnd; with no selection, prevEnd is
                // -1, so the first visible link wins.
                for(int i = 0; i < candidates.length; ++i) {
                    int spanStart = buffer.getSpanStart(candidates[i]);
                    if((spanStart > prevEnd || prevEnd == nextStart) && spanStart < nextSpanStart) {
                        nextSpanEnd = buffer.getSpanEnd(candidates[i]);
                        nextSpanStart = spanStart;
                    }
                }

                if(nextSpanEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, nextSpanStart, nextSpanEnd);
                    moved = true;
                }
                break;
            default:
                break;
        }

        return moved;

    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        int x;
        int y;
        int offset;
        // Only ACTION_DOWN (0) and ACTION_UP (1) look for a link. The point is shifted by padding
        // and scroll into layout coordinates, so x 50 with left padding 10 and scrollX 0 becomes
        // 40, and then a char offset.
        if(action == 1 || action == 0) {
            x = (int) event.getX();
            y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout dynLayout = widget.getLayout();
            int line = dynLayout.getLineForVertical(y);
            offset = dynLayout.getOffsetForHorizontal(line, x);
            ClickableLinkSpan[] spans = buffer.getSpans(offset, offset, ClickableLinkSpan.class);
            if(spans.length != 0) {
                if(action == 1) {
                    if(!this.longPressTriggered) {
                        spans[0].onClick(widget);
                    }

                    // The pending runnable is not removed; because pressed is cleared, it does
                    // nothing when it fires.
                    this.pressed = false;
                    this.downPoint = new float[2];
                } else if(action == 0) {
                    this.pressed = true;
                    this.downPoint[0] = event.getX();
                    this.downPoint[1] = event.getY();
                    this.startLongPress(spans, widget);
                }

                return true;
            }
        } else if(action == 2) {
            float[] movePoint = new float[]{event.getX(), event.getY()};
            double disX = Math.abs(this.downPoint[0] - movePoint[0]);
            double disY = Math.abs(this.downPoint[1] - movePoint[1]);
            // The long press is cancelled once the square root of the distance exceeds 6, which
            // means a distance above 36 px; dx 30 and dy 20 give about 36.06, whose root is about
            // 6.005.
            if(Math.sqrt(Math.hypot(disX, disY)) > 6) {
                this.pressed = false;
            }
        } else if(action == 3) {
            this.pressed = false;
            this.downPoint = new float[2];
        } else {
            this.pressed = false;
            this.downPoint = new float[2];
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private void startLongPress(ClickableLinkSpan[] spans, View view) {
        // Only the latest press may fire, because the previous runnable is removed before a new
        // one is posted with the system long-press timeout.
        this.longPressTriggered = false;
        this.handler.removeCallbacks(this.longPressRunnable);
        this.longPressRunnable = new LongPressRunnable(this, spans, view);
        this.handler.postDelayed(this.longPressRunnable, (long) ViewConfiguration.getLongPressTimeout());
    }

    public boolean isPressed() {
        return this.pressed;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
        text.removeSpan(selectionSpan);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);
        // Bit 1 of dir (View.FOCUS_BACKWARD) places the marker at offset 0; any other direction
        // removes it.
        if((dir & 1) != 0) {
            text.setSpan(selectionSpan, 0, 0, 34);
        } else {
            text.removeSpan(selectionSpan);
        }

    }

    /**
     * There is one shared instance, so pressed state and the long-press timer are shared by every
     * TextView that uses it.
     */
    public static SpanMovementMethod getInstance() {
        if(instance == null) {
            instance = new SpanMovementMethod();
        }

        return instance;
    }
}
