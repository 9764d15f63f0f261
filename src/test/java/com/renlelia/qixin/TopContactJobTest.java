/*
 * Tests that the personal chat settings switch adds a colleague to the user's top contacts on the
 * server and removes them again. The test reaches the settings by opening the colleague's card,
 * then the chat, then its settings tab. After each toggle it polls until the server's list and the
 * switch's checked state both agree.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.widget.CompoundButton;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.PersonalChatSettingActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** A colleague becomes a top contact (and stops being one) from the chat's settings; the server keeps the list. */
@RunWith(RobolectricTestRunner.class)
public class TopContactJobTest {

    /**
     * Each wait needs both the server list and the switch, so a switch that springs back after a
     * failed request does not pass.
     */
    @Test
    public void chatSettingSwitchAddsAndRemovesTopContact() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        OfficeVcardActivity card = MainSteps.colleagueCard(main, "研发部", "李四");
        card.findViewById(R.id.namecard_bottom_left).performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        MainSteps.tap(chat.findViewById(R.id.tab_setting));
        PersonalChatSettingActivity setting = AppSession.await(PersonalChatSettingActivity.class, 10000);
        final CompoundButton sw = (CompoundButton) setting.findViewById(R.id.add_topcontact_switch_btn);

        // setChecked fires the switch's change listener just as a tap would.
        sw.setChecked(true);
        Steps.until(ps, setting, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return topOf(ps, "zhangsan@xyjt.local").contains("lisi@xyjt.local") && sw.isChecked();
            }
        });

        sw.setChecked(false);
        Steps.until(ps, setting, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return !topOf(ps, "zhangsan@xyjt.local").contains("lisi@xyjt.local") && !sw.isChecked();
            }
        });
        // Once the list has changed, the server keeps a version entry for the user's top contacts.
        assertTrue(ps.server.store.topContactVersions.containsKey("zhangsan@xyjt.local"));
    }

    /**
     * Falls back to an empty list when the server has no entry for the jid, so contains() is false
     * and no NullPointerException is thrown.
     */
    static List<String> topOf(ProgramStart ps, String jid) {
        List<String> l = ps.server.store.topContacts.get(jid);
        return l == null ? java.util.Collections.<String>emptyList() : l;
    }
}
