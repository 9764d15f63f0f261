/*
 * Tests that the main part's screens open from the screens that start them, plus helpers the tests
 * share: openDrawer, tapDrawerRow, settle, layout and tapAction. openDrawer must come before
 * tapDrawerRow, because it lays out the menu whose rows tapDrawerRow finds. settle advances the
 * main looper's clock and steps the drawer's slide, and layout measures a view at a fixed screen
 * size so list rows exist.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlelia.qixin.ui.CooperationPlatformActivity;
import com.renlelia.qixin.ui.LanguageSwitchActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.ShowTextActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.qixin.ui.theme.ThemeActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of the main part (09) open from the screen that starts them: the main screen's tabs,
 * its drawer (NavigationFragment), Settings, language switch, the text viewer; theme and the
 * cooperation platform from the drawer's own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Test
    public void mainScreenShowsEachTabsPage() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // xyjt: sessions, phone, contacts, apps; each page shows the list its fragment looks up
        int[] keyViews = {R.id.message_session_list, R.id.call_history_list, R.id.recyclerView, R.id.apps_grid};
        assertEquals(keyViews.length, tabs.getTabCount());
        // Going from the last tab down to the first means every click changes the page, ending
        // with a click back to page 0.
        for (int i = keyViews.length - 1; i >= 0; i--) {
            ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            AppSession.current().follow(main, 300);
            assertEquals(i, pager.getCurrentItem());
            // Assumes the fragment list is in tab order.
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            assertNotNull(page.getView().findViewById(keyViews[i]));
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerShowsHeaderAndOpensSettings() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        View drawer = openDrawer(main);
        assertEquals("张三(Zhang San)", ((TextView) drawer.findViewById(R.id.name_text)).getText().toString());
        Activity settings = tapDrawerRow(main, drawer, R.id.system_setting, SettingActivity.class);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.setting_recyclerview);
        // Rows only exist once the list is laid out.
        layout(list);
        assertNotNull(list.findViewById(R.id.language));
        assertNotNull(list.findViewById(R.id.exit_curr_account));
    }

    @Test
    public void settingsLanguageRowOpensLanguageSwitch() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        Activity settings = tapDrawerRow(main, openDrawer(main), R.id.system_setting, SettingActivity.class);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.setting_recyclerview);
        layout(list);
        list.findViewById(R.id.language).performClick();
        Activity language = Steps.untilScreen(AppSession.current(), settings, LanguageSwitchActivity.class, 5000);
        assertNotNull(language.findViewById(R.id.toolbar));
        assertNotNull(language.findViewById(R.id.fragment_container));
        assertFalse(language.isFinishing());
    }

    @Test
    public void nameCardViewTextOpensShowText() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        View drawer = openDrawer(main);
        drawer.findViewById(R.id.nav_header_layout).performClick();
        // Lets the drawer finish closing before waiting for the name card.
        settle(main);
        Activity card = Steps.untilScreen(AppSession.current(), main, MyNameCardActivity.class, 5000);
        // The name arrives later, so this waits up to 5 s until the field has text, then uses that
        // screen's field.
        TextView name = (TextView) Steps.until(AppSession.current(), card, 5000, new Steps.Cond() {
            public boolean holds(Activity a) {
                TextView t = (TextView) a.findViewById(R.id.name_text);
                return t != null && t.getText().length() > 0;
            }
        }).findViewById(R.id.name_text);
        name.performLongClick();
        // The long click shows a popup menu; its action rows sit under the tracks view.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        tapAction((android.view.ViewGroup) menu.getContentView().findViewById(R.id.tracks), card.getString(R.string.checkview));
        Activity text = Steps.untilScreen(AppSession.current(), card, ShowTextActivity.class, 5000);
        // The text viewer must show exactly the name that was long-clicked.
        assertEquals(name.getText().toString(), ((TextView) text.findViewById(R.id.show_text)).getText().toString());
    }

    @Test
    public void drawerThemeAndCooperationHandlersOpenTheirScreens() throws Exception {
        // no drawer row carries these ids in the xyjt flavour (cooperation: gzb only; theme: none),
        // so the drawer's own item handler is called with them
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navi_fragment_container);
        nav.onMenuItemClick(R.id.theme_activity);
        Activity theme = Steps.untilScreen(AppSession.current(), main, ThemeActivity.class, 5000);
        assertNotNull(theme.findViewById(R.id.theme_list_view));
        nav.onMenuItemClick(R.id.promotion_platform);
        // Started from the theme screen, which is now on top.
        Activity coop = Steps.untilScreen(AppSession.current(), theme, CooperationPlatformActivity.class, 5000);
        assertNotNull(coop.findViewById(R.id.promotion_listview));
        assertFalse(coop.isFinishing());
    }

    /** Taps the quick menu action with this title. */
    static void tapAction(android.view.ViewGroup tracks, String title) {
        // Rows without a tv_title are skipped. With no matching row the AssertionError fails the
        // test.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            TextView t = (TextView) tracks.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) {
                tracks.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** Taps the toolbar's menu button and lets the drawer open; returns the drawer's view. */
    static View openDrawer(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(main);
        DrawerLayout dl = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // After settle the drawer must be open, or the helper fails the test.
        assertTrue(dl.isDrawerOpen(Gravity.START));
        View nav = main.getSupportFragmentManager().findFragmentById(R.id.navi_fragment_container).getView();
        // Lays out the menu so its rows can be found by id.
        layout(nav.findViewById(R.id.custom_menu_view));
        return nav;
    }

    /** Taps the drawer row with this id; the drawer closes and the row's screen opens. */
    static Activity tapDrawerRow(MainActivity main, View drawer, int id, Class<? extends Activity> cls)
            throws Exception {
        // The row id is looked up inside the custom menu view only.
        drawer.findViewById(R.id.custom_menu_view).findViewById(id).performClick();
        settle(main);
        return Steps.untilScreen(AppSession.current(), main, cls, 5000);
    }

    /** Runs the main looper with the clock moving, so drawer animations end. */
    static void settle(Activity a) throws Exception {
        // the host draws frames: the drawer's slide advances on each one
        DrawerLayout dl = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // 30 steps of 50 ms move the clock 1.5 s. Without a drawer layout, dl is null and only the
        // looper runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (dl != null) {
                dl.computeScroll();
            }
        }
    }

    static void layout(View v) {
        // The width is exactly 1080 and the height at most 1920, and layout uses the measured
        // height. A list therefore only has rows within 1920 px, and rows further down may not be
        // bound.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }
}
