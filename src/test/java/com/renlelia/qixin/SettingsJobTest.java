/*
 * Logs in as zhangsan and drives the settings screen. The ring, vibrate and preview switches each
 * flip their stored preference, and ring and vibrate decide whether a message from lisi plays a
 * sound or vibrates. Clearing the cache deletes a planted image after the dialog is confirmed, the
 * language list stores US English, and the theme list stores the chosen colour. A second test
 * switches language three times and checks the settings title and main screen text each time.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.ui.LanguageSwitchActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.theme.ThemeActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings switches, clear cache, language and theme change what the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Clicks the switch inside the given settings row and returns its checked state after two
     * seconds of main-looper time.
     */
    private static boolean toggle(SettingActivity s, int rowId) {
        android.widget.CompoundButton sw = (android.widget.CompoundButton)
                Ui.row(s, R.id.setting_recyclerview, rowId).findViewById(R.id.setting_switch_btn);
        sw.performClick();
        // the thumb slides over a few frames before the switch reports its new state
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return sw.isChecked();
    }

    /** lisi writes to zhangsan (no chat open): what the phone does, "ring", "vibrate", both or "". */
    private static String alertFor(ProgramStart ps, Activity top, PlainXmppClient lisi, String text) throws Exception {
        // Every MediaPlayer the app creates from here on is collected so the ring can be checked
        // afterwards; the vibrator shadow is reset so only this message counts.
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowVibrator.reset();
        // The message id is the text itself, so each call sends a distinct stanza.
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='" + text + "'><body>" + text + "</body></message>");
        // Waits until the session store shows this text as lisi's last message, then follows
        // another 500 ms so the alert has time to fire.
        Steps.until(ps, top, 10000, a -> text.equals(com.renlelia.qixin.providers.SessionStore.getInstance(a).getLastMessage(lisi.jid)));
        ps.follow(top, 500);
        boolean rang = players.stream().anyMatch(ShadowMediaPlayer::isReallyPlaying);
        boolean vibrated = shadowOf((android.os.Vibrator) top.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds() > 0;
        // Joins the two flags: ring alone gives "ring " trimmed to "ring", both give "ring
        // vibrate", and neither gives "".
        return ((rang ? "ring " : "") + (vibrated ? "vibrate" : "")).trim();
    }

    @Test
    public void switchesCacheLanguageAndThemeTakeEffect() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        final SettingActivity s = AppSession.await(SettingActivity.class, 10000);

        // Each switch is read before and after its click, so the check holds whatever state the
        // run starts from.
        boolean ring = PreferenceStore.isRingEnabled(s);
        assertEquals(!ring, toggle(s, R.id.message_bell));
        assertEquals(!ring, PreferenceStore.isRingEnabled(s));
        boolean vibrate = PreferenceStore.isVibrateEnabled(s);
        toggle(s, R.id.message_vibration);
        assertEquals(!vibrate, PreferenceStore.isVibrateEnabled(s));
        boolean preview = PreferenceStore.isShowMsgContent(s);
        toggle(s, R.id.message_showin_notification);
        assertEquals(!preview, PreferenceStore.isShowMsgContent(s));

        // a new message rings (default notification sound, volume up) and vibrates only with the switches on
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((android.media.AudioManager) s.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
        PlainXmppClient lisi = new PlainXmppClient(ps.server, "lisi", "ls123456");
        // After the first toggles the message must bring neither sound nor vibration; toggling
        // both switches again must bring both together.
        assertEquals("", alertFor(ps, s, lisi, "静音"));
        toggle(s, R.id.message_bell);
        toggle(s, R.id.message_vibration);
        assertEquals("ring vibrate", alertFor(ps, s, lisi, "响铃"));
        lisi.close();

        // clear cache: a cached image goes away after confirming
        File cached = new File(StoragePaths.imageCacheDir, "cached.jpg");
        // An empty file is planted in the image cache directory, and its absence after the
        // confirmed clear shows the cache was emptied.
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        Ui.row(s, R.id.setting_recyclerview, R.id.clean_local_cache).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The success toast is the signal to check the file, so a clear that completes after the
        // click returns is still covered.
        Steps.until(ps, s, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return s.getString(R.string.clean_cache_suc).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(cached.exists());

        // language: English, saved
        Ui.row(s, R.id.setting_recyclerview, R.id.language).performClick();
        LanguageSwitchActivity lang = AppSession.await(LanguageSwitchActivity.class, 10000);
        // Row 2 of the language list must give Locale.US, both in the stored config and in the
        // live resources configuration.
        Ui.rowAt((RecyclerView) lang.findViewById(R.id.ryv_language_list), 2).performClick();
        lang.findViewById(android.R.id.button1).performClick();
        assertEquals(Locale.US, ConfigUtils.getLocale(lang));
        assertEquals(Locale.US, lang.getResources().getConfiguration().locale);

        // theme: the second colour becomes the theme
        Ui.drawer(main).onMenuItemClick(R.id.theme_activity);
        ThemeActivity theme = AppSession.await(ThemeActivity.class, 10000);
        // Row 1 of the theme list must store the string at index 1 of the theme colour array.
        Ui.rowAt((RecyclerView) theme.findViewById(R.id.theme_list_view), 1).performClick();
        assertEquals(theme.getResources().getStringArray(R.array.theme_color_valuse)[1],
                PreferenceStore.getThemeColor(theme));
    }

    /** Settings → 多语言 → the row at position → save; the settings screen first shows its title in the current language. */
    private static MainActivity pickLanguage(MainActivity main, String settingsTitle, int position) throws Exception {
        // The screen count taken before each tap is passed to awaitAny as the point to wait from.
        int from = AppSession.current().screens.size();
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        SettingActivity s = (SettingActivity) AppSession.awaitAny(from, 10000, SettingActivity.class);
        // The title is checked before switching, so it shows the language set by the previous
        // pick.
        assertTrue(settingsTitle, Ui.shows(s, settingsTitle));
        Ui.row(s, R.id.setting_recyclerview, R.id.language).performClick();
        LanguageSwitchActivity lang = AppSession.await(LanguageSwitchActivity.class, 10000);
        Ui.rowAt((RecyclerView) lang.findViewById(R.id.ryv_language_list), position).performClick();
        from = AppSession.current().screens.size();
        lang.findViewById(android.R.id.button1).performClick();
        // Saving the language leads to a main screen, which is returned for the next round.
        return (MainActivity) AppSession.awaitAny(from, 10000, MainActivity.class);
    }

    @Test
    public void languageSwitchShowsSettingsAndMainScreenInThatLanguage() throws Exception {
        // Positions traced: 2 gives English ("Settings", "Contacts"), 1 gives traditional Chinese
        // ("設定", "通訊錄"), and 0 gives simplified Chinese ("设置", "通讯录"); the last drawer visit
        // checks the simplified title once more.
        MainActivity main = pickLanguage(AppSession.loginAs("zhangsan", "zs123456"), "设置", 2);
        assertTrue(Ui.shows(main, "Contacts"));
        main = pickLanguage(main, "Settings", 1);
        assertTrue(Ui.shows(main, "通訊錄"));
        main = pickLanguage(main, "設定", 0);
        assertTrue(Ui.shows(main, "通讯录"));
        int from = AppSession.current().screens.size();
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        assertTrue(Ui.shows(AppSession.awaitAny(from, 10000, SettingActivity.class), "设置"));
    }
}
