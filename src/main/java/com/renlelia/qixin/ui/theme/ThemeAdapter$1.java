package com.renlelia.qixin.ui.theme;

import android.view.View;

import com.renlelia.qixin.utils.PreferenceStore;

/**
 * Saves the tapped color value as the theme name, then asks the listener, if one is set, to
 * restyle the screen.
 */
class ThemeAdapter$1 implements View.OnClickListener {
    final ThemeAdapter adapter;
    final String colorValue;

    ThemeAdapter$1(ThemeAdapter adapter, String value) {
        this.adapter = adapter;
        this.colorValue = value;
    }

    @Override
    public void onClick(View view)
    {
        PreferenceStore.saveThemeColor(adapter.context, colorValue);
        if (adapter.listener != null) {
            adapter.listener.refresh();
        }
    }
}
