package com.renlelia.qixin;

import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.PublicPart;
import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 33/34: public accounts fetched at login; feedback from the drawer reaches the customer service, its offline reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobTest {

    @Test
    public void feedbackReachesCustomerServiceAndOfflineReplyComesBack() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // the login fetched the public accounts (LoginAsyncTask → getPublicAccounts(null, 1))
        assertEquals("客服中心", PublicAccountDao.getInstance(main).getName("customerservice@jepublic.xyjt.local"));
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navi_fragment_container);
        nav.onMenuItemClick(R.id.feedback_layout);
        final ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        // type a message and send it (ids of the chat input as the chat fragment binds them)
        ((android.widget.EditText) chat.findViewById(R.id.chat_message_input)).setText("建议增加夜间模式");
        chat.findViewById(R.id.chat_sendmessage_btn).performClick();
        PublicPart pub = PublicPart.of(AppSession.current().server);
        long end = System.currentTimeMillis() + 10000;
        while (pub.received.isEmpty() && System.currentTimeMillis() < end) {
            AppSession.current().follow(chat, 200);
        }
        Xml.El got = pub.received.get(0);
        assertTrue(got.attr("to").startsWith("customerservice@jepublic."));
        assertEquals("建议增加夜间模式", got.childText("body"));
        // no associate is online: the account's offline reply shows in the chat
        final String reply = PublicPart.offlineReply(AppSession.current().server, "customerservice");
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return Ui.shows(chat, reply);
            }
        });
    }
}
