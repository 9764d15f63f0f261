/*
 * Opens the contacts tab of the main screen and clicks three of its rows in turn, each found by
 * its text through MainSteps.untilRow with up to 10 s to appear. After each click it waits for the
 * activity that row should start. The team row's intent must carry the team's id and name.
 */
package com.renlelia.qixin;

import android.support.v7.widget.RecyclerView;

import com.renlelia.qixin.ui.chat.ChatRoomActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.OrgContactActivity;
import com.renlelia.qixin.ui.PersonalContactActivity;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The contacts tab lists group chats, the phone book and the user's team; each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabJobTest {

    @Test
    public void contactsTabRowsOpenRoomsPhoneBookAndTeam() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        RecyclerView list = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);

        MainSteps.untilRow(ps, list, main.getString(R.string.top_contact_chatroom), 10000).performClick();
        AppSession.await(ChatRoomActivity.class, 10000);

        MainSteps.untilRow(ps, list, main.getString(R.string.local_contacts), 10000).performClick();
        AppSession.await(PersonalContactActivity.class, 10000);

        MainSteps.untilRow(ps, list, "示例公司", 10000).performClick();
        OrgContactActivity org = AppSession.await(OrgContactActivity.class, 10000);
        // The team screen receives the team's id and name as string extras, and both must match
        // the logged-in account's team.
        assertEquals("1001", org.getIntent().getStringExtra("tenement_id"));
        assertEquals("示例公司", org.getIntent().getStringExtra("tenement_name"));
    }
}
