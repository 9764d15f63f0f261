/*
 * Stores one theme colour string for each account in a Tray preferences module whose name is built
 * from the account name, at schema version 1. setThemeColor writes the value under the
 * "theme_color" key, and getThemeColor reads it back with a fallback when it is unset.
 */
package com.renlelia.qixin.ui.theme;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

public class ThemeColorPreferences extends TrayPreferences {
    protected void onCreate(int initialVersion) {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
        // Upgrades advance one version per pass, so a jump from 1 to 3 would run the step for
        // version 1 and then the one for version 2; only version 1 has a step here, and it does
        // nothing.
        while (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    applyVersion1Upgrade();
                    break;
                default:
                    break;
            }
            oldVersion++;
        }
    }

    public ThemeColorPreferences(Context context, String accountName) {
        // Appending accountName gives each account its own store, and the 1 is the schema version
        // that onUpgrade compares against.
        super(context, "theme_color_shareprefs" + accountName, 1);
    }

    private void applyVersion1Upgrade() {
    }

    public void setThemeColor(String themeColor) {
        put("theme_color", themeColor);
    }

    public String getThemeColor() {
        // Both operands are the same literal, so the comparison is always true and an unset colour
        // falls back to "#FF008dd4".
        return "xyjt".equalsIgnoreCase("xyjt") ? getString("theme_color", "#FF008dd4") : getString("theme_color", "#FFA00000");
    }
}
