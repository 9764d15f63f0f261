/*
 * Button with a rounded background filled with the stored theme colour, plus a second colour from
 * ChatHelper.darkenColor for focused, checked, pressed or selected states. The two constructors
 * that take attributes build this background from PreferenceStore and set the text size to 20. The
 * context-only constructor keeps the default background. setBackgroudDrawable rebuilds the same
 * state list from a colour the caller passes in, so an existing button can take a new colour
 * without being recreated.
 */
package com.renlelia.qixin.ui.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.Button;

import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.VersionUtils;

public class ThemeButton extends Button {

    private int color, contrastColor;
    /**
     * Radius pairs for the four corners, 12 pixels each, shared by every shape this button builds.
     */
    float[] corners = new float[]{12, 12, 12, 12, 12, 12, 12, 12};
    private Drawable background;

    public ThemeButton(Context context) {
        super(context);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs, 0);
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs, defStyle);
    }

    private void applyBackground(Context context, AttributeSet attrs,
                                 int defStyle) {

        initBackground(context);
        if (VersionUtils.hasJellyBean()) {
            this.setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
        // Single-argument setTextSize uses scaled pixels, so this is 20sp.
        setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing this field does not remove the drawable already set as the view's background.
        this.background = null;
    }

    private void initBackground(Context context) {

        // Color.parseColor throws IllegalArgumentException if the stored theme value is not a
        // valid colour string.
        color = Color.parseColor(PreferenceStore.getThemeColor(context));
        contrastColor = ChatHelper.darkenColor(color);

        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        ShapeDrawable contrastDrawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
        contrastDrawable.getPaint().setColor(contrastColor);
        contrastDrawable.getPaint().setStyle(Paint.Style.FILL);

        StateListDrawable sdDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches the view's current states, so
        // order matters. The empty set added last catches every other case, including the disabled
        // state.
        int[] focused_State = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        int[] checked_State = new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
        int[] pressed_State = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        int[] selected_State = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        int[] enabled_State = new int[]{
                android.R.attr.state_enabled, android.R.attr.state_selected,};

        sdDrawable.addState(focused_State, contrastDrawable);
        sdDrawable.addState(checked_State, contrastDrawable);
        sdDrawable.addState(pressed_State, contrastDrawable);
        sdDrawable.addState(selected_State, contrastDrawable);
        sdDrawable.addState(enabled_State, contrastDrawable);
        sdDrawable.addState(new int[]{}, drawable);
        background = sdDrawable;
    }

    /**
     * Builds the same two-colour state list as initBackground from the given colour and applies it
     * at once; the background field is left unchanged.
     */
    public void setBackgroudDrawable(int color) {
        int contrastColor = ChatHelper.darkenColor(color);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        ShapeDrawable contrastDrawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
        contrastDrawable.getPaint().setColor(contrastColor);
        contrastDrawable.getPaint().setStyle(Paint.Style.FILL);

        StateListDrawable sdDrawable = new StateListDrawable();
        int[] focused_State = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        int[] checked_State = new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
        int[] pressed_State = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        int[] selected_State = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        int[] enabled_State = new int[]{
                android.R.attr.state_enabled, android.R.attr.state_selected,};

        sdDrawable.addState(focused_State, contrastDrawable);
        sdDrawable.addState(checked_State, contrastDrawable);
        sdDrawable.addState(pressed_State, contrastDrawable);
        sdDrawable.addState(selected_State, contrastDrawable);
        sdDrawable.addState(enabled_State, contrastDrawable);
        sdDrawable.addState(new int[]{}, drawable);
        // setBackground exists only from API 16; older versions fall back to
        // setBackgroundDrawable.
        if (VersionUtils.hasJellyBean()) {
            setBackground(sdDrawable);
        } else {
            setBackgroundDrawable(sdDrawable);
        }
    }
}
