/*
 * Logs in as a user, taps the "new room" entry of the main screen's "+" popup, and checks that the
 * member picker opens with its search field and OK button visible.
 */
package com.renlelia.qixin.screens;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renlelia.qixin.screens.Screens.assertShows;

/** Part 12 (pick, forward, conference): each screen opens from its starter and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class PickConfScreensTest {

    @Test
    public void pickMemberFromThePlusNewRoom() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // runTo counts the open screens before running the tap, so only a picker opened after this
        // tap is returned; it waits up to 15 seconds.
        PickMemberActivity pick = Screens.runTo(new Runnable() {
            public void run() {
                Screens.plusMenu(main, R.string.new_room);
            }
        }, PickMemberActivity.class);
        // assertShows also fails if the picker is already finishing.
        assertShows(pick, R.id.pick_members_search_edit, R.id.pick_member_ok_btn);
    }
}
