/*
 * Logs in as lisi and checks the main screen: four tab labels in order, the pager following a
 * selected tab, and the drawer opened from the toolbar's home item. In the open drawer it checks
 * for a devices row and for the header avatar's colour.
 */
package com.renlelia.qixin;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its tabs and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Test
    public void mainScreenShowsItsTabsAndOpensTheDrawer() throws Exception {
        MainActivity main = AppSession.loginAs("lisi", "ls123456");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        int[] titles = {R.string.fragment_message_text, R.string.tab_phone_text, R.string.fragment_contacts_text,
                R.string.fragment_application_text};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab's label sits in its custom view, not in the tab's own text.
            TextView label = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.main_navigator_text);
            assertEquals(main.getString(titles[i]), label.getText().toString());
        }
        assertEquals(0, pager.getCurrentItem());
        // Selects the third tab; the follow step lets the pager move to page 2.
        tabs.getTabAt(2).select();
        AppSession.current().follow(main, 300);
        assertEquals(2, pager.getCurrentItem());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // clickMenuItem returns true only when the home item was handled.
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        // the drawer slides in (frames: the host draws, which drives the slide)
        for (int i = 0; i < 40; i++) {
            // 40 steps of 25 ms move the clock a full second, and computeScroll after each step
            // moves the slide forward.
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navi_fragment_container);
        assertNotNull(nav);
        assertTrue(AppSession.textsOf(nav.getView()).contains(main.getString(R.string.my_devices)));
        // without a portrait the header's text avatar takes the colour of the user's jid
        assertEquals(AvatarUtils.colorFor("lisi@xyjt.local"),
                ((CircleImageView) nav.getView().findViewById(R.id.avatarView)).getBackgroundColor());
    }
}
