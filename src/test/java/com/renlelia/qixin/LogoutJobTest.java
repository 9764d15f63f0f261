/*
 * Logs in as wangwu, opens Settings through the drawer's item handler, and binds the list's last
 * row by hand. Tapping that row shows a sheet, whose logout item is found by its text and tapped.
 * The test then expects the login screen, with main finishing and the logged-out flag set.
 * clickableWithText is the search that turns a text into something to tap.
 */
package com.renlelia.qixin;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Log out from the settings back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    /** The clickable view that shows text under v (a list row or sheet item). */
    static View clickableWithText(View v, String text) {
        // A depth-first search returns the first match. On the way back up, a match that is not
        // clickable is replaced by its parent when the parent is clickable. For example, with a
        // clickable row holding a plain layout holding the TextView: at the layout the TextView is
        // kept, and at the row the row is returned.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = clickableWithText(g.getChildAt(i), text);
                if (found != null) {
                    // Once a clickable view has been found, it is kept all the way up. If no view
                    // on the path is clickable, the TextView itself is returned.
                    return found.isClickable() || !v.isClickable() ? found : v;
                }
            }
            return null;
        }
        // A leaf only matches when it is a TextView whose text is exactly equal; a ViewGroup never
        // matches itself.
        return v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
    }

    @Test
    public void logOutFromTheSettingsBackToTheLoginScreen() throws Exception {
        MainActivity main = AppSession.loginAs("wangwu", "ww123456");
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navi_fragment_container);
        nav.onMenuItemClick(R.id.system_setting);
        SettingActivity settings = AppSession.await(SettingActivity.class, 10000);
        // the exit row is the list's last: bind it as the list does when scrolled down to it
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) settings.findViewById(R.id.setting_recyclerview);
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // The exit row is the last index; an empty adapter would give -1 here.
        int last = adapter.getItemCount() - 1;
        android.support.v7.widget.RecyclerView.ViewHolder row =
                adapter.createViewHolder(list, adapter.getItemViewType(last));
        adapter.bindViewHolder(row, last);
        View exit = row.itemView;
        assertTrue(AppSession.textsOf(exit).contains(settings.getString(R.string.back)));
        exit.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Runs the app briefly so the sheet's views are in place before they are searched.
        AppSession.current().follow(settings, 300);
        View logout = clickableWithText(sheet.getWindow().getDecorView(), settings.getString(R.string.logout));
        assertNotNull(logout);
        // The screen count before the tap; only screens opened after it count as the login screen.
        int from = AppSession.current().screens.size();
        logout.performClick();

        AccountDirectLoginActivity login = (AccountDirectLoginActivity) AppSession.awaitAny(from, 20000,
                AccountDirectLoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(ConfigUtils.isLoggedOut(login));
    }
}
