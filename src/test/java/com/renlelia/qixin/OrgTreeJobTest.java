/*
 * Logs a user in, opens the contacts tab and waits for the team row, which opens the organisation
 * screen. It then walks down the tree one tap at a time, from the team to its top department to
 * the department. It waits until the member list shows only that department's people, then taps
 * one member. The test passes if that member's card opens with the expected account address. Each
 * wait gives up after 10 seconds.
 */
package com.renlelia.qixin;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.OrgContactActivity;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The organisation tree: team → department → its members → a colleague's card. */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeJobTest {

    @Test
    public void departmentShowsItsMembersAndOpensAColleaguesCard() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        RecyclerView list = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        MainSteps.untilRow(ps, list, "示例公司", 10000).performClick();
        OrgContactActivity org = AppSession.await(OrgContactActivity.class, 10000);

        ListView tree = (ListView) org.findViewById(R.id.official_tree_list);
        // Before any tap the department row is not in the tree yet, so listRow gives -1. This
        // shows that the later taps are what reveal it.
        assertEquals(-1, MainSteps.listRow(tree, "研发部"));
        MainSteps.tapListRow(ps, tree, "示例公司", 10000);   // opens the team's top department
        MainSteps.tapListRow(ps, tree, "研发部", 10000);
        final ListView members = (ListView) org.findViewById(R.id.official_contact_list);
        // the list shows the department's members only
        Steps.until(ps, org, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                // Both parts are checked on every poll: the member must be listed and a user
                // outside the department must be absent. A list that still shows everyone keeps
                // the wait going.
                return MainSteps.listRow(members, "李四") >= 0 && MainSteps.listRow(members, "王五") < 0;
            }
        });
        MainSteps.tapListRow(ps, members, "李四", 10000);
        OfficeVcardActivity card = AppSession.await(OfficeVcardActivity.class, 10000);
        // The card is checked by the account address in its launch intent's "jid" extra, not by
        // text on the screen.
        assertEquals("lisi@xyjt.local", card.getIntent().getStringExtra("jid"));
    }
}
