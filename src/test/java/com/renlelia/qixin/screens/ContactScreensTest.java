/*
 * Opens contact-related screens the way a user reaches them after logging in, and checks that each
 * shows its key views. Shared helpers build the paths: myCard opens the drawer and taps its
 * header, myProfile goes on to the card's edit button, and publicAccounts selects a tab and taps
 * the entry by its label; AccountScreensTest and MediaScreensTest reuse myProfile. tapTo and runTo
 * return the activity a tap or an action opens. Where a screen fills in after it opens,
 * Steps.until polls a condition before the next tap or assertion.
 */
package com.renlelia.qixin.screens;

import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.MainSteps;
import com.renlelia.qixin.PhoneBookProvider;
import com.renlelia.qixin.Steps;
import com.renlelia.qixin.ui.DepartmentInfoActivity;
import com.renlelia.qixin.ui.DiagnosticsActivity;
import com.renlelia.qixin.ui.EditMyProfileActivity;
import com.renlelia.qixin.ui.EditSignatureActivity;
import com.renlelia.qixin.ui.InviteFriendActivity;
import com.renlelia.qixin.ui.InviteFriendActivityQyy;
import com.renlelia.qixin.ui.LargeAvatarActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.PersonalVcardActivity;
import com.renlelia.qixin.ui.PublicAccountActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.UniverseSearchActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.renlelia.qixin.screens.Screens.assertShows;
import static com.renlelia.qixin.screens.Screens.tapTo;

/** Part 14 (contacts, cards, search, public accounts): each screen opens from its starter and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    /** Own card from the drawer header, as the user opens it. */
    static MyNameCardActivity myCard(MainActivity main) throws InterruptedException {
        // The drawer is opened first so its header can be tapped.
        Screens.openDrawer(main);
        return Screens.drawerTap(main, main.findViewById(R.id.nav_header_layout), MyNameCardActivity.class);
    }

    static EditMyProfileActivity myProfile(MainActivity main) throws InterruptedException {
        MyNameCardActivity card = myCard(main);
        // The card's bottom edit button opens the profile editor.
        return tapTo(card.findViewById(R.id.namecard_bottom_edit), EditMyProfileActivity.class);
    }

    @Test
    public void editMyProfileFromMyCard() throws Exception {
        EditMyProfileActivity edit = myProfile(AppSession.loginAs("zhangsan", "zs123456"));
        assertShows(edit, R.id.avatarView, R.id.signature_text, R.id.authphone_text);
    }

    @Test
    public void editSignatureFromMyProfile() throws Exception {
        EditMyProfileActivity edit = myProfile(AppSession.loginAs("zhangsan", "zs123456"));
        EditSignatureActivity sign = tapTo(edit.findViewById(R.id.signature_text), EditSignatureActivity.class);
        assertShows(sign, R.id.text_edit, R.id.text_count);
    }

    @Test
    public void largeAvatarFromMyCardsAvatarSheet() throws Exception {
        MyNameCardActivity card = myCard(AppSession.loginAs("zhangsan", "zs123456"));
        // Tapping the avatar opens a sheet; its row at index 2 opens the large avatar.
        card.findViewById(R.id.avatarView).performClick();
        LargeAvatarActivity large = Screens.runTo(new Runnable() {
            public void run() {
                Steps.clickSheetRow(2);
            }
        }, LargeAvatarActivity.class);
        assertShows(large, R.id.photoView);
    }

    @Test
    public void universeSearchFromTheToolbar() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // The toolbar's action-menu item view found here is the search button.
        ActionMenuItemView search = Screens.find(main.findViewById(R.id.toolbar), ActionMenuItemView.class);
        UniverseSearchActivity s = tapTo(search, UniverseSearchActivity.class);
        assertShows(s, R.id.search_edit, R.id.cancel_btn);
    }

    @Test
    public void inviteFriendFromThePlusMenu() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        InviteFriendActivityQyy invite = Screens.runTo(new Runnable() {
            public void run() {
                // The plus-menu item is picked by its string resource.
                Screens.plusMenu(main, R.string.sub_business_friend);
            }
        }, InviteFriendActivityQyy.class);
        assertShows(invite, R.id.invite_business_layout);
        // the gzb flavour's screen for the same item, with the extra MainActivity.startInviteFriend gives
        main.startActivity(new android.content.Intent(main, InviteFriendActivity.class).putExtra("jid", "zhangsan@xyjt.local"));
        // Waits up to 10 s for the screen started above, which is not reached through a tap.
        assertShows(AppSession.await(InviteFriendActivity.class, 10000), R.id.invite_business_layout, R.id.add_number_text);
    }

    @Test
    public void diagnosticsFromSettings() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        SettingActivity settings = Screens.drawerTo(main, R.id.system_setting, SettingActivity.class);
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.setting_recyclerview);
        // The settings list row carrying the diagnosis id opens the diagnostics screen.
        DiagnosticsActivity d = tapTo(Screens.rowWithId(rows, R.id.diagnosis_problem), DiagnosticsActivity.class);
        assertShows(d, R.id.diagnosis_connection_btn, R.id.diagnosis_problem_btn, R.id.diagnosis_result_text);
    }

    static PublicAccountActivity publicAccounts(MainActivity main) throws Exception {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Index 3 is the fourth tab; its page needs time to settle before its entries can be
        // tapped.
        tabs.getTabAt(3).select();
        Screens.settle(main, 1000);
        AppSession.current().follow(main, 1000);
        // The screen count before the tap, so awaitAny accepts only a screen opened after it.
        int from = AppSession.current().screens.size();
        Screens.tapText(main.findViewById(R.id.viewpager), "企业广播");
        return (PublicAccountActivity) AppSession.awaitAny(from, 15000, PublicAccountActivity.class);
    }

    @Test
    public void publicAccountsFromTheAppsTab() throws Exception {
        PublicAccountActivity list = publicAccounts(AppSession.loginAs("zhangsan", "zs123456"));
        assertShows(list, R.id.pub_acc_list);
    }

    @Test
    public void departmentInfoFromMyCard() throws Exception {
        final MyNameCardActivity card = myCard(AppSession.loginAs("zhangsan", "zs123456"));
        // The department text appears only once the card has loaded it.
        Steps.until(AppSession.current(), card, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return card.findViewById(R.id.departmentText) != null;
            }
        });
        final DepartmentInfoActivity dep = tapTo(card.findViewById(R.id.departmentText), DepartmentInfoActivity.class);
        // the server names his department with its path from the top
        Steps.until(AppSession.current(), dep, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // The full department path from the top must appear somewhere in the screen's view
                // tree.
                return MainSteps.hasText(dep.getWindow().getDecorView(), "示例公司/研发部");
            }
        });
    }

    @Test
    public void phoneBookCardFromSearch() throws Exception {
        // One entry in the device phone book, installed before login; the search must find it and
        // the card must show its name and number.
        PhoneBookProvider.install(new String[] {"2", "快递小哥", "13900000009"});
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ActionMenuItemView search = Screens.find(main.findViewById(R.id.toolbar), ActionMenuItemView.class);
        UniverseSearchActivity s = tapTo(search, UniverseSearchActivity.class);
        ((EditText) s.findViewById(R.id.search_edit)).setText("快递");
        int from = AppSession.current().screens.size();
        // Waits up to 15 s for the named row to appear in the results, then taps it.
        MainSteps.tapListRow(AppSession.current(), (ListView) s.findViewById(R.id.search_listview), "快递小哥", 15000);
        PersonalVcardActivity card = (PersonalVcardActivity) AppSession.awaitAny(from, 10000, PersonalVcardActivity.class);
        assertShows(card, R.id.name, R.id.contact_items_list);
        assertEquals("快递小哥", ((android.widget.TextView) card.findViewById(R.id.name)).getText().toString());
        assertNotNull(Screens.findText(card.findViewById(R.id.contact_items_list), "13900000009"));
    }
}
