package com.renlelia.qixin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlelia.qixin.ui.InviteFriendActivityQyy;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

import static org.junit.Assert.assertNotNull;

/** Job 21: find a user by phone, ask him to be a business friend; once he accepts he shows among the friends. */
@RunWith(RobolectricTestRunner.class)
public class BusinessFriendJobTest {

    @Test
    public void searchByPhoneApplyAndAcceptedFriendIsListed() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        main.findViewById(R.id.fab_main_friend).performClick();
        InviteFriendActivityQyy invite = AppSession.await(InviteFriendActivityQyy.class, 10000);

        ((EditText) invite.findViewById(R.id.add_number_text)).setText("138 0000 0003");
        invite.findViewById(R.id.add_btn).performClick();
        final ListView results = (ListView) invite.findViewById(R.id.localcontatct_list);
        Steps.until(ps, invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(results, "王五") >= 0;
            }
        });
        View row = results.getAdapter().getView(MainSteps.listRow(results, "王五"), null, results);
        row.findViewById(R.id.localcontact_add_btn).performClick();
        Steps.until(ps, invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return applying(ps.server.store) != null;
            }
        });

        // wangwu accepts on his own device
        PlainXmppClient wangwu = new PlainXmppClient(ps.server, "wangwu", "ww123456");
        wangwu.send("<iq type='set' id='acc1' to='jefriend.xyjt.local'><jeExtension xmlns='je:eim:friend'>"
                + "<acceptApply><user jid='zhangsan@xyjt.local'/></acceptApply></jeExtension></iq>");
        assertNotNull(wangwu.await("iq", "acc1", 5000));
        wangwu.close();

        RecyclerView list = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        MainSteps.untilRow(ps, list, "王五", 15000);
    }

    @Test
    public void unknownNumberFindsNobodyAndNothingIsAsked() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        int applies = ps.server.store.friendApplies.size();
        main.findViewById(R.id.fab_main_friend).performClick();
        final InviteFriendActivityQyy invite = AppSession.await(InviteFriendActivityQyy.class, 10000);
        ((EditText) invite.findViewById(R.id.add_number_text)).setText("13912345678");
        invite.findViewById(R.id.add_btn).performClick();
        Steps.until(ps, invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return invite.findViewById(R.id.no_search).getVisibility() == View.VISIBLE;
            }
        });
        ListView results = (ListView) invite.findViewById(R.id.localcontatct_list);
        org.junit.Assert.assertEquals(0, results.getAdapter() == null ? 0 : results.getAdapter().getCount());
        org.junit.Assert.assertEquals(applies, ps.server.store.friendApplies.size());
    }

    static Store.FriendApply applying(Store store) {
        for (Store.FriendApply a : store.friendApplies) {
            if (a.from.equals("zhangsan@xyjt.local") && a.to.equals("wangwu@xyjt.local") && a.status.equals("applying")) {
                return a;
            }
        }
        return null;
    }
}
