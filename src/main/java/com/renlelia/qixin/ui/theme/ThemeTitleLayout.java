/*
 * RelativeLayout that paints its background with the stored theme colour when it is constructed.
 * Because the colour is read only in the constructors, a later theme change does not reach a
 * layout that already exists.
 */
package com.renlelia.qixin.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renlelia.qixin.utils.PreferenceStore;

public class ThemeTitleLayout extends RelativeLayout {
    private static final String TAG = ThemeTitleLayout.class.getSimpleName();

    private Context context;

    public ThemeTitleLayout(Context context) {
        super(context);
        this.context = context;
        applyThemeColor();
    }

    public ThemeTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyThemeColor();
    }

    public ThemeTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyThemeColor();
    }

    private void applyThemeColor() {
        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
        // colour string.
        this.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(context)));
    }
}
