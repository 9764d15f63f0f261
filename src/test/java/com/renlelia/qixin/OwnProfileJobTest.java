/*
 * Drives the profile editor, which is reached from the user's own card through its edit button.
 * The first test sets a new signature on its own screen and hands the result back to the editor.
 * It then sets the English name, saves, and waits for the success toast. Last, it reads both
 * fields back from the server's user record. The second test blanks the name and expects a refusal
 * toast, with the stored name and English name left as they were.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.widget.EditText;

import com.renlelia.qixin.ui.EditMyProfileActivity;
import com.renlelia.qixin.ui.EditSignatureActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

import static org.junit.Assert.assertEquals;

/** Own card → edit → new signature and English name → saved on the server; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileJobTest {

    @Test
    public void editsSignatureAndEnglishNameOfOwnCard() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final Store.User me = AppSession.current().server.store.user("zhangsan");
        final EditMyProfileActivity edit = openEditor(main);

        MainSteps.tap(edit.findViewById(R.id.signature_text));
        EditSignatureActivity sig = AppSession.await(EditSignatureActivity.class, 10000);
        EditText text = (EditText) sig.findViewById(R.id.text_edit);
        // Text over the 64-width limit is trimmed; typing past it at the end drops the character
        // just typed and leaves the caret at the end.
        String full = "今天在开会今天在开会今天在开会今天在开会今天在开会今天在开会今天";
        // full is 32 characters long, so setting it plus one more character must come back at 32;
        // the extra character is cut off.
        text.setText(full + "好");
        assertEquals(32, text.length());
        text.setText(full);
        // The caret is moved to the end first, so that the append acts like typing at the end of
        // the text.
        text.setSelection(text.length());
        text.getText().append("好");
        assertEquals(full, text.getText().toString());
        // The caret stays at 32, the end of the kept text, rather than moving past the dropped
        // character.
        assertEquals(32, text.getSelectionStart());
        text.setText("今天在开会");
        MainSteps.tap(sig.findViewById(R.id.tab_back));
        // The back tap finishes the signature screen; its result is then passed to the editor,
        // which shows the new signature.
        AppSession.returnResult(sig, edit);
        ((EditText) edit.findViewById(R.id.englishname_edit)).setText("San Zhang");
        MainSteps.tap(edit.findViewById(R.id.tab_more));
        // The save reply arrives later, so the test polls until the latest toast is the
        // save-success text, for up to 10 seconds.
        Steps.until(AppSession.current(), edit, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return edit.getString(R.string.save_succ).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both values are read from the server's stored user, so the check covers the whole trip
        // from editor to server.
        assertEquals("今天在开会", Store.field(me, "signature"));
        assertEquals("San Zhang", Store.field(me, "englishName"));
    }

    @Test
    public void emptyNameIsRefusedBeforeSending() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        Store.User me = AppSession.current().server.store.user("zhangsan");
        // The old English name and name are taken before editing, so the test can show that the
        // refused save changed neither.
        String english = Store.field(me, "englishName");
        String name = me.name;
        EditMyProfileActivity edit = openEditor(main);
        ((EditText) edit.findViewById(R.id.name_edit)).setText("");
        ((EditText) edit.findViewById(R.id.englishname_edit)).setText("Nobody");
        MainSteps.tap(edit.findViewById(R.id.tab_more));
        // Running the app for a second gives any send a chance to happen. The stored English name
        // must still be the old one even though "Nobody" was typed.
        AppSession.current().follow(edit, 1000);
        assertEquals(edit.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(english, Store.field(me, "englishName"));
        assertEquals(name, me.name);
    }

    /**
     * Shared helper: opens the user's own card through ChangePasswordJobTest, taps its edit button
     * and returns the editor screen.
     */
    static EditMyProfileActivity openEditor(MainActivity main) throws Exception {
        Activity card = ChangePasswordJobTest.openOwnCard(main);
        card.findViewById(R.id.namecard_bottom_edit).performClick();
        return AppSession.await(EditMyProfileActivity.class, 10000);
    }
}
