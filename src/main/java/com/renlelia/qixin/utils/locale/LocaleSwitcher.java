/*
 * Changes the UI language by updating the app's resource Configuration in place and saving the
 * choice through ConfigUtils. switchLanguage finishes the current activity and then applies the
 * locale. Only when the locale actually differed does it start the given activity with clear-top
 * and new-task flags.
 */
package com.renlelia.qixin.utils.locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.renlelia.qixin.utils.ConfigUtils;

import java.util.Locale;

/**
 * 负责切换界面语言
 *
 */

public class LocaleSwitcher {

    /**
     * Applies the saved locale to the activity's resources.
     *
     * @param activity
     */
    public static void restartWithSavedLocale(Activity activity) {
        // Nothing is restarted here; it only applies the saved locale, which saves it again if it
        // differs from the current one.
        applyLocale(activity, ConfigUtils.getLocale(activity));
    }

    /**
     * 当前页面切换语言，并重启
     *
     * @param activity
     * @param locale
     */
    public static boolean switchLanguage(Activity activity,
                                         Locale locale, Class<? extends Activity> restartActivityClass) {

        // finish is called even when the locale is unchanged, so in that case the activity closes
        // and nothing is started.
        activity.finish();

        boolean changed = applyLocale(activity, locale);
        if (changed) {
            restartActivity(activity, restartActivityClass);
        }
        return changed;
    }

    private static boolean applyLocale(Context context, Locale locale) {
        boolean changed = false;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // Uses Locale.equals, so a change of country alone still counts as a change; the locale is
        // saved only when it changed.
        if (!configuration.locale.equals(locale)) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);

            // save locale
            ConfigUtils.saveLocale(context, locale);

            changed = true;
        }
        return changed;
    }

    private static void restartActivity(Activity activity, Class<? extends Activity> restartActivityClass) {
        Intent i = new Intent(activity, restartActivityClass);
        // A custom action string tags the intent so the target activity can tell it was started by
        // a language switch.
        i.setAction("com.renlelia.gzb.utils.localization.StringResLocalizationUtils#ACTION_SWITCH_LANGUAGE");
        // CLEAR_TOP removes activities above an existing instance of the target, and NEW_TASK
        // starts it in a task as Android requires for such launches.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static Locale getCurrentLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.locale;
    }
}
