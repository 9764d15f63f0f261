/*
 * Drives the room feature from zhangsan's app against plain XMPP clients for lisi and wangwu:
 * creating a room, messaging, editing the description, and removing and re-inviting a member. The
 * static helpers find views by content description or visible text and tap them the way a user
 * would. tapText climbs from the matching view to the nearest clickable ancestor or list row. The
 * helpers plusMenu, pick, createRoom, gridTap and picked build on one another and are also used by
 * other tests. Screens opened after an action are found by recording the screen count first and
 * passing it to awaitAny.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.ChatRoomSettingActivity;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "+" → new room with lisi and wangwu, a message reaches both; edit the description; remove wangwu and invite him again. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobTest {

    PlainXmppClient lisi;
    PlainXmppClient wangwu;

    @After
    public void close() {
        if (lisi != null) {
            lisi.close();
        }
        if (wangwu != null) {
            wangwu.close();
        }
    }

    /** "+" in the toolbar, then the popup entry with the text. */
    static void plusMenu(MainActivity main, int textRes) {
        // The "+" is found by its content description and must have a click listener, because the
        // toolbar may hold non-clickable views with the same text.
        View add = findDescribed(main.findViewById(R.id.toolbar), main.getString(R.string.str_buttonadd));
        assertNotNull("no + in the toolbar", add);
        add.performClick();
        // Idling the main looper lets the click show the popup before its window is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        tapText(popup.getContentView(), main.getString(textRes));
    }

    static View findDescribed(View root, String desc) {
        // String.valueOf turns a missing description into "null", so a view without one never
        // matches a real label; the search is depth-first and returns the first match.
        if (desc.contentEquals(String.valueOf(root.getContentDescription())) && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View t = findDescribed(((ViewGroup) root).getChildAt(i), desc);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static View laidOut(View v) {
        // The size is fixed at 1080x1920 so a view that never went through a real layout pass gets
        // children and positions.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.widget.AdapterView) {
            // Adapter views create row views only during layout, so each one is measured and laid
            // out before its children are searched, with a height up to 1920 that is then cut to
            // the measured height.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the list row or button showing the text. */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("nothing shows " + text, v);
        // Climbs the parents: the first one with a click listener is clicked, and a row directly
        // inside a list becomes an item click at its own position and id. Reaching the top without
        // either fails.
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing taps " + text);
    }

    /** Types into the picker's search and taps the person found. */
    static void pick(final PickMemberActivity pick, String query, final String name) throws Exception {
        ((EditText) pick.findViewById(R.id.pick_members_search_edit)).setText(query);
        // The search list fills in asynchronously, so the name must appear before it can be
        // tapped.
        Steps.until(AppSession.current(), pick, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return findText(pick.findViewById(R.id.pick_members_search_list), name) != null;
            }
        });
        tapText(pick.findViewById(R.id.pick_members_search_list), name);
        // Idling runs whatever the tap posted before the next search replaces the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ChatActivity createRoom(MainActivity main, String[][] people) throws Exception {
        // Screens already open are counted, so awaitAny only accepts a picker opened after the
        // menu tap.
        int from = AppSession.current().screens.size();
        plusMenu(main, R.string.new_room);
        PickMemberActivity pick = (PickMemberActivity) AppSession.awaitAny(from, 15000, PickMemberActivity.class);
        for (String[] p : people) {
            pick(pick, p[0], p[1]);
        }
        from = AppSession.current().screens.size();
        pick.findViewById(R.id.pick_member_ok_btn).performClick();
        return (ChatActivity) Steps.untilScreen(AppSession.current(), pick, ChatActivity.class, 20000);
    }

    @Test
    public void roomCreatedWithMembersCarriesMessagesToEach() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        wangwu = new PlainXmppClient(AppSession.current().server, "wangwu", "ww123456");
        ChatActivity chat = createRoom(main, new String[][] {{"lisi", "李四"}, {"wangwu", "王五"}});
        // The room's creation reaches lisi as a message containing "createChatRoom".
        assertNotNull(lisi.await("message", "createChatRoom", 5000));

        ChatJobTest.send(chat, "大家好");
        Xml.El got = null;
        long end = System.currentTimeMillis() + 10000;
        // The same polling pattern as the file test: 100 ms of app time, then a 10 ms check of
        // lisi's inbox, for up to 10 s.
        while (got == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(chat, 100);
            got = lisi.await("message", "大家好", 10);
        }
        assertNotNull("lisi sees the room message", got);
        // Room messages arrive with a from address beginning with "room", not from zhangsan
        // directly.
        assertTrue(got.attr("from").startsWith("room"));
        assertNotNull("wangwu sees it", wangwu.await("message", "大家好", 5000));

        // room settings: delete mode, remove wangwu; then add him back through the picker
        ChatJobTest.tap(chat.findViewById(R.id.tab_setting));
        final ChatRoomSettingActivity settings = AppSession.await(ChatRoomSettingActivity.class, 5000);
        // a new description shows once the server takes it, and the room's name stays throughout
        final TextView subjectText = (TextView) settings.findViewById(R.id.subject_text);
        final TextView descText = (TextView) settings.findViewById(R.id.desc_text);
        // The subject is read as the baseline only once it has loaded.
        Steps.until(AppSession.current(), settings, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return subjectText.getText().length() > 0;
            }
        });
        String subject = String.valueOf(subjectText.getText());
        final java.util.List<String> subjectsShown = new java.util.ArrayList<String>();
        // Every subject text change is recorded, so even a passing change during the edit fails
        // the checks below, not just a wrong final value.
        subjectText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                subjectsShown.add(s.toString());
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        settings.findViewById(R.id.desc_laout).performClick();
        MaterialDialog descDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) descDialog.findViewById(R.id.room_subject_edit)).setText("每周一例会");
        descDialog.getActionButton(DialogAction.POSITIVE).performClick();
        Steps.until(AppSession.current(), settings, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return "每周一例会".contentEquals(descText.getText());
            }
        });
        // One more second of app time gives late updates a chance to change either text before the
        // assertions.
        AppSession.current().follow(settings, 1000);
        assertEquals("每周一例会", String.valueOf(descText.getText()));
        for (String shown : subjectsShown) {
            assertEquals(subject, shown);
        }
        // Tapping delete_btn switches the grid to delete mode, after which tapping wangwu's cell
        // removes him.
        gridTap(settings, "delete_btn");
        gridTap(settings, "wangwu@xyjt.local");
        end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for wangwu to be told of the removal, running the app 100 ms between
        // checks.
        while (wangwu.await("message", "removeChatRoom", 10) == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(settings, 100);
        }
        assertNotNull("wangwu is removed", wangwu.await("message", "removeChatRoom", 10));
        gridTap(settings, "other_btn");
        // Counted before add_btn is tapped, so only the picker it opens is accepted.
        int from = AppSession.current().screens.size();
        gridTap(settings, "add_btn");
        PickMemberActivity pick = (PickMemberActivity) AppSession.awaitAny(from, 10000, PickMemberActivity.class);
        pick(pick, "wangwu", "王五");
        pick.findViewById(R.id.pick_member_ok_btn).performClick();
        end = System.currentTimeMillis() + 10000;
        // Re-adding him shows up at wangwu as a message containing "inviteUsers".
        while (wangwu.await("message", "inviteUsers", 10) == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(settings, 100);
        }
        assertNotNull("wangwu is invited again", wangwu.await("message", "inviteUsers", 10));
    }

    @Test
    public void uncheckingOneAfterSelectAllKeepsTheOthersPicked() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        int from = AppSession.current().screens.size();
        plusMenu(main, R.string.new_room);
        final PickMemberActivity pick = (PickMemberActivity) AppSession.awaitAny(from, 15000, PickMemberActivity.class);
        // Opening the company lists its departments, whose section list must show 王五 before
        // select-all is used.
        MainSteps.tapListRow(AppSession.current(), (ListView) pick.findViewById(R.id.tenement_list), "示例公司", 10000);
        Steps.until(AppSession.current(), pick, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                View list = pick.findViewById(R.id.sectionList);
                return list != null && findText(list, "王五") != null;
            }
        });
        // check_layout selects everyone shown; the wait confirms the selection reached the pick
        // list.
        pick.findViewById(R.id.check_layout).performClick();
        Steps.until(AppSession.current(), pick, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return picked(pick).contains("wangwu@xyjt.local");
            }
        });
        tapText(pick.findViewById(R.id.sectionList), "李四");
        // Two seconds of app time let the uncheck settle before the pick list is read.
        AppSession.current().follow(pick, 2000);
        assertFalse(picked(pick).contains("lisi@xyjt.local"));
        assertTrue("unchecking lisi keeps wangwu", picked(pick).contains("wangwu@xyjt.local"));
    }

    static java.util.List<String> picked(PickMemberActivity pick) {
        try {
            // Reads the picked JIDs from the app's core service; a RemoteException becomes a test
            // failure.
            return pick.getCoreService().getContactManager().getPickList().getAllPickedJids();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the member grid's cell of this member (or add_btn / delete_btn / other_btn). */
    static void gridTap(final ChatRoomSettingActivity settings, final String jid) throws Exception {
        // Waits for the cell to reach the adapter, then lays the grid out so its child views
        // exist. The child index is pos minus the first visible position, because the grid only
        // holds views for visible cells.
        final android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.gridview);
        Steps.until(AppSession.current(), settings, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return position(grid, jid) >= 0;
            }
        });
        int pos = position(grid, jid);
        laidOut(grid);
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, grid.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int position(android.widget.GridView grid, String jid) {
        // Scans the adapter's Member items by JID, so entries such as "add_btn" count as cells; it
        // returns -1 while the adapter is missing or has no match.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (jid.equals(((com.renlelia.qixin.service.Member) grid.getAdapter().getItem(i)).getJid())) {
                return i;
            }
        }
        return -1;
    }
}
