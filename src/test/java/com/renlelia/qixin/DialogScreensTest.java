/*
 * Shows that two dialogs open from the screens meant to show them, both times reading the newest
 * dialog through ShadowDialog after letting the app run for 300 ms. Helpers from ChatScreensTest
 * reach a room's session row and a room chat's settings screen for a peer client, and each test
 * closes that client at its end.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatRoomSettingActivity;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.ModifySubjectDialog;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dialogs of part 10 open from the screens that show them (a session's menu, a room's subject). */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    @Test
    public void longPressOnSessionShowsItsContextMenu() throws Exception {
        PlainXmppClient lisi = new PlainXmppClient(StandInServer.get(), "lisi", "ls123456");
        View row = ChatScreensTest.roomSessionRow(lisi, "周报");
        MainActivity main = (MainActivity) row.getContext();
        row.performLongClick();
        // The app runs for 300 ms so the long press can show its dialog before ShadowDialog is
        // asked for it.
        AppSession.current().follow(main, 300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ContextMenuDialog);
        assertTrue(d.isShowing());
        View content = d.getWindow().getDecorView();
        MainScreensTest.layout(content);
        // a session with no draft, not pinned: delete and pin
        assertTrue(ChatScreensTest.hasText(content, main.getString(R.string.delete_call_log)));
        assertTrue(ChatScreensTest.hasText(content, main.getString(R.string.set_session_top)));
        lisi.close();
    }

    @Test
    public void roomSubjectRowShowsTheSubjectDialog() throws Exception {
        PlainXmppClient lisi = new PlainXmppClient(StandInServer.get(), "lisi", "ls123456");
        Activity chat = ChatScreensTest.openRoomChat(lisi, "例会");
        Activity setting = ChatScreensTest.tapSetting(chat, ChatRoomSettingActivity.class);
        setting.findViewById(R.id.subject_layout).performClick();
        AppSession.current().follow(setting, 300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ModifySubjectDialog);
        assertTrue(d.isShowing());
        // The subject field must come prefilled with the room's current subject, the same text the
        // room chat was opened with.
        assertEquals("例会", ((EditText) d.findViewById(R.id.room_subject_edit)).getText().toString());
        lisi.close();
    }
}
