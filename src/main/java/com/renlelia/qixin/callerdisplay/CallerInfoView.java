/*
 * Wraps a view in an overlay window that the user can drag, and remembers where it was dropped.
 * attach builds the window parameters with centred gravity and the saved offsets and installs the
 * drag listener; show adds the view on its first call and updates its layout after that, and hide
 * takes it out. attach must come before show, hide, savePosition or any touch, because the window
 * manager and layout parameters are only set there. Offsets are relative to the screen centre and
 * are kept in a preferences file named by the given key.
 */
package com.renlelia.qixin.callerdisplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renlelia.qixin.service.JeLog;

public class CallerInfoView {

    private Rect visibleFrame = new Rect();
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private SharedPreferences prefs;

    private String keyX = "locationX";
    private String keyY = "locationY";
    /**
     * True between addView and removeView, so show knows whether to add or update and hide only
     * removes an attached view.
     */
    private boolean added;
    private boolean pressed;
    private boolean moved;
    /**
     * Read in the move step; nothing in this class sets it.
     */
    private boolean locked;
    private boolean dragging;
    int parentWidth, parentHeight;

    public CallerInfoView(View view, String key, int parentWidth, int parentHeight) {
        this.view = view;
        prefs = view.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }

    /**
     * commit writes synchronously; called on each finger lift so the next card opens where this
     * one was left.
     */
    final void savePosition() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyX, layoutParams.x);
        editor.putInt(keyY, layoutParams.y);
        editor.commit();
    }

    /**
     * Bounds the current offsets on each axis to between 0 and the visible frame size minus the
     * view size; for example frame width 1080 and view width 600 turn x = 700 into 480. The given
     * point is reused when one is passed.
     */
    public Point clampPosition(Point point) {
        int x = layoutParams.x;
        int y = layoutParams.y;

        view.getRootView().getWindowVisibleDisplayFrame(visibleFrame);

        if (x < 0)
            x = 0;
        else if (x + view.getWidth() > visibleFrame.width())
            x = visibleFrame.width() - view.getWidth();

        if (y < 0)
            y = 0;
        else if (y + view.getHeight() > visibleFrame.height())
            y = visibleFrame.height() - view.getHeight();

        if (point == null)
            point = new Point(x, y);
        else {
            point.x = x;
            point.y = y;
        }

        return point;
    }

    public Point getViewSize() {
        int x = view.getWidth();
        int y = view.getHeight();
        JeLog.d("debug", "x=" + x + " y=" + y);
        return new Point(x, y);
    }

    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        private float downX, downY;
        private Point position = new Point();
        private Point viewSize = new Point();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    position = clampPosition(position);
                    viewSize = getViewSize();
                    downX = event.getX();
                    downY = event.getY();
                    setPressed(true);
                    setDragging(false);
                    break;
                case MotionEvent.ACTION_UP:
                    setMoved(false);
                    setPressed(false);
                    savePosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    position = clampPosition(position);
                    viewSize = getViewSize();
                    // rawX - downX is the view's left edge on screen, and subtracting the centred
                    // left edge (parentWidth - width) / 2 gives a centre-relative offset: screen
                    // 1080, view 600, raw 500, down 100 gives 400 - 240 = 160.
                    int moveX = (int) (event.getRawX() - downX - (parentWidth - viewSize.x) / 2);
                    int moveY = (int) (event.getRawY() - downY - (parentHeight - viewSize.y) / 2);
                    int distX = Math.abs(moveX - position.x);
                    int distY = Math.abs(moveY - position.y);

                    // Moves within 20 pixels on both axes are ignored until the first real move;
                    // moved then stays true until finger lift, so every later move follows the
                    // finger.
                    if (!isLocked() && (isMoved() || distX > 20 || distY > 20)) {
                        moveTo(moveX, moveY);
                        // Update UI
                        show();

                        setMoved(true);
                        setDragging(true);
                    }
                    break;
            }

            if (touchListener != null)
                touchListener.onTouch(v, event);

            // Returning false leaves the event unconsumed for the view.
            return false;
        }
    };

    View.OnTouchListener touchListener;

    public void show() {
        if (added) {
            windowManager.updateViewLayout(view, layoutParams);
        } else {
            windowManager.addView(view, layoutParams);
            added = true;
        }
    }

    public void hide() {
        if (added) {
            windowManager.removeView(view);
            added = false;
        }
    }

    protected void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
    }

    public void attach(WindowManager windowManager, int parentWidth, int parentHeight) {
        this.windowManager = windowManager;

        // A system error window type draws above the call screen (from Android 8 apps may only
        // add overlay windows of the application-overlay type). Not focusable, so key input goes
        // to the windows behind it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        layoutParams.gravity = Gravity.CENTER;
        // Saved offsets win; otherwise the given sizes are used, which attach(WindowManager)
        // passes as 0, placing the view at the screen centre.
        layoutParams.x = prefs.getInt(keyX, parentWidth);
        layoutParams.y = prefs.getInt(keyY, parentHeight);

        view.setOnTouchListener(dragListener);
    }

    public void attach(WindowManager windowManager) {
        attach(windowManager, 0, 0);
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
