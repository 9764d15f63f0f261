/*
 * Installs two phone contacts and logs in, then opens the phone book from the contacts tab.
 * Tapping the first contact must open a card for a server account; the second must open a card
 * with no account address. On that second card, the call controls must dial its number, and the
 * message controls must show a popup titled with the SMS string. Choosing SMS when no app can
 * handle it must leave the card open. Finally, the recommend-friends list must tick the right
 * contact when a row view is reused.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.PersonalContactActivity;
import com.renlelia.qixin.ui.PersonalVcardActivity;
import com.renlelia.qixin.ui.RecommendFriendActivity;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone book lists the phone's contacts; one whose number belongs to a user is matched to him. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookJobTest {

    @Test
    public void phoneBookMatchesAContactToHisAccount() throws Exception {
        // The first number is written with spaces and the second without; only the first is
        // expected to lead to an account.
        PhoneBookProvider.install(new String[] {"1", "老王", "138 0000 0003"}, new String[] {"2", "快递小哥", "13900000009"});
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        RecyclerView list = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        MainSteps.untilRow(ps, list, main.getString(R.string.local_contacts), 10000).performClick();
        PersonalContactActivity book = AppSession.await(PersonalContactActivity.class, 10000);
        ListView rows = (ListView) book.findViewById(R.id.sectionList);

        // The screen count is taken first, so awaitAny only looks at screens started after the
        // tap. The same is done again before the second contact.
        int from = ps.screens.size();
        MainSteps.tapListRow(ps, rows, "老王", 15000);
        Activity card = AppSession.awaitAny(from, 10000, PersonalVcardActivity.class);
        assertEquals("wangwu@xyjt.local", card.getIntent().getStringExtra("jid"));

        from = ps.screens.size();
        MainSteps.tapListRow(ps, rows, "快递小哥", 10000);
        card = AppSession.awaitAny(from, 10000, PersonalVcardActivity.class);
        // not a user: the card stays the phone book's own entry (no account address)
        String jid = card.getIntent().getStringExtra("jid");
        // jid is the assertion message, so a failure shows the value. A null extra and an address
        // without '@' both pass.
        assertTrue(jid, jid == null || !jid.contains("@"));

        // his number's call button and call area dial it (voice gateway off); its message button
        // offers 短信
        ListView numbers = (ListView) card.findViewById(R.id.contact_items_list);
        // Both controls in the first number row must start the same dial intent. Ui.nextStarted
        // takes one started intent per turn of the loop.
        for (int id : new int[] {R.id.phone_call_btn, R.id.call_layout}) {
            numbers.getChildAt(0).findViewById(id).performClick();
            android.content.Intent dial = Ui.nextStarted();
            assertEquals(android.content.Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:13900000009", dial.getDataString());
        }
        numbers.getChildAt(0).findViewById(R.id.phone_msg_btn).performClick();
        assertEquals(card.getString(R.string.gsm_msg), ((android.widget.TextView) org.robolectric.Shadows
                .shadowOf(card.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_title))
                .getText().toString());

        // a device with no messaging app: choosing 短信 on his number leaves the card open
        org.robolectric.Shadows.shadowOf(card.getApplication()).checkActivities(true);
        numbers.getChildAt(0).findViewById(R.id.phone_number).performClick();
        android.view.View sms = org.robolectric.Shadows.shadowOf(card.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_title);
        assertEquals(card.getString(R.string.gsm_msg), ((android.widget.TextView) sms).getText().toString());
        ((android.view.View) sms.getParent()).performClick();
        ps.follow(card, 500);
        assertTrue(!card.isFinishing());
        // Checking is turned off again, so later startActivity calls in this test are not refused.
        org.robolectric.Shadows.shadowOf(card.getApplication()).checkActivities(false);

        // the recommend-friends screen (shown after a registration) lists the phone's contacts: a
        // row view that comes back for another contact ticks that contact
        main.startActivity(new android.content.Intent(main, RecommendFriendActivity.class));
        RecommendFriendActivity recommend = AppSession.await(RecommendFriendActivity.class, 10000);
        final ListView friends = (ListView) recommend.findViewById(R.id.friend_list);
        Steps.until(ps, recommend, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Waits until the list has an adapter holding exactly the two installed contacts.
                return friends.getAdapter() != null && friends.getAdapter().getCount() == 2;
            }
        });
        // Row 0's view is passed as convertView for row 1, as a recycled view would be. Ticking
        // that view must mark contact 1; fresh views must then show contact 1 ticked and contact 0
        // not.
        View row = friends.getAdapter().getView(1, friends.getAdapter().getView(0, null, friends), friends);
        row.findViewById(R.id.friend_checkBox).performClick();
        assertTrue(((CheckBox) friends.getAdapter().getView(1, null, friends).findViewById(R.id.friend_checkBox)).isChecked());
        assertFalse(((CheckBox) friends.getAdapter().getView(0, null, friends).findViewById(R.id.friend_checkBox)).isChecked());
    }
}
