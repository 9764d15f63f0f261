/*
 * Four login-driven checks of the public-account features. They cover the broadcast app's account
 * list, an account's card and its pushed news; feedback sent from the drawer to the
 * customer-service account and the replies that come back; finding that account's card by search
 * to start its chat; and a web visitor's chat with its settings screen. Each test drives the UI
 * and injects or reads traffic on the server side. It waits either through Steps.until conditions
 * or by looping ProgramStart.follow, which runs the main looper and opens each started activity.
 */
package com.renlelia.qixin;

import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.ui.CustomerServiceVcardActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.PublicAccountActivity;
import com.renlelia.qixin.ui.PublicAccountVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.xyjt.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.PublicPart;
import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The broadcast app lists the public accounts, an account's card and its news; a web visitor's chat; feedback from the drawer reaches the customer service, its offline reply and an agent's answer come back. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobTest {

    @Test
    public void broadcastAppListsAccountsWhoseCardAndNewsShow() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        // Apps tab → the team's broadcast app → its public accounts
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The grid's adapter may still be null after the tab switch, so the wait checks it before
        // looking for the broadcast app's row.
        final android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.apps_grid);
        Steps.until(ps, main, 15000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return grid.getAdapter() != null && MainSteps.listRow(grid, "企业广播") >= 0;
            }
        });
        // an account of team 10010 is pushed: its id holds this team's id 1001, but it is not this team's
        ps.server.xmpp.deliver(Xml.parse("<message type='normal' from='jepublic.xyjt.local' to='zhangsan@xyjt.local'>"
                + "<jeEvent xmlns='http://ejiahe.com/eim/public'><createPublicAccount><publicAccount jid='other@jepublic.xyjt.local'>"
                + "<name>外部公告</name><tenementId>10010</tenementId></publicAccount></createPublicAccount></jeEvent></message>"));
        // Waiting until the other team's account is stored proves the push was handled before the
        // list opens; otherwise the later not-listed check could pass only because the event had
        // not arrived yet.
        Steps.until(ps, main, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return PublicAccountDao.getInstance(top).hasJid("other@jepublic.xyjt.local");
            }
        });
        // The broadcast app's row was already waited for above, so a short 1000 ms limit is enough
        // here.
        MainSteps.tapListRow(ps, grid, "企业广播", 1000);
        PublicAccountActivity list = AppSession.await(PublicAccountActivity.class, 10000);
        RecyclerView accounts = (RecyclerView) list.findViewById(R.id.pub_acc_list);
        View news = MainSteps.untilRow(ps, accounts, "公司新闻", 10000);
        assertTrue(MainSteps.row(accounts, "客服中心") != null);
        // The account was stored but belongs to team 10010, whose id contains 1001, so the list
        // must compare the whole team id rather than match part of it.
        assertTrue("another team's account is not listed", MainSteps.row(accounts, "外部公告") == null);
        // the account's avatar opens its card: name, team, admins, subscribers
        news.findViewById(R.id.avatar_view).performClick();
        final PublicAccountVcardActivity card = AppSession.await(PublicAccountVcardActivity.class, 10000);
        // The card's name and team may fill in after it opens, so they are waited for; the admins
        // and subscribers are read only after that.
        Steps.until(ps, card, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return Ui.shows(card, "公司新闻") && Ui.shows(card, "示例公司");
            }
        });
        assertEquals("李四", ((android.widget.TextView) card.findViewById(R.id.announcement_admins_text)).getText().toString());
        assertTrue(AppSession.textsOf(card.findViewById(R.id.tagview)).containsAll(java.util.Arrays.asList("张三", "李四", "王五")));
        // Finishing the card returns to the account list, whose RecyclerView is still held in
        // accounts.
        card.finish();
        // the row opens the account's chat; news the account pushes shows there
        MainSteps.row(accounts, "公司新闻").performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        // an account event of a kind this client does not know is passed over, and the news after it still comes
        ps.server.xmpp.deliver(Xml.parse("<message type='headline' from='jepublic.xyjt.local' to='zhangsan@xyjt.local'>"
                + "<jeEvent xmlns='http://ejiahe.com/eim/public'><publicAccountMoved/></jeEvent></message>"));
        // The unknown event is delivered first, so news that still shows after it proves an
        // unrecognised event does not stop the messages that follow.
        PublicPart.of(ps.server).pushNews("news", "年会通知", "年会于周五举行", ps.server.baseUrl() + "/news/1");
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_messages_list);
        // The body is looked for inside the row found by the news title, so title and body must
        // show in the same message row.
        assertTrue(MainSteps.hasText(MainSteps.untilRow(ps, messages, "年会通知", 10000), "年会于周五举行"));
        assertTrue("the news shows on the chat screen (no input for a broadcast account)", Ui.shows(chat, "年会通知"));
    }

    @Test
    public void feedbackReachesCustomerServiceAndItsRepliesComeBack() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // the login fetched the public accounts (LoginAsyncTask → getPublicAccounts(null, 1))
        assertEquals("客服中心", PublicAccountDao.getInstance(main).getName("customerservice@jepublic.xyjt.local"));
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navi_fragment_container);
        nav.onMenuItemClick(R.id.feedback_layout);
        final ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        // type two messages and send them (ids of the chat input as the chat fragment binds them)
        for (String text : new String[]{"建议增加夜间模式", "以及字体设置"}) {
            ((android.widget.EditText) chat.findViewById(R.id.chat_message_input)).setText(text);
            // Each click sends the text set just before it, so the input is set again for the
            // second message.
            chat.findViewById(R.id.chat_sendmessage_btn).performClick();
        }
        PublicPart pub = PublicPart.of(AppSession.current().server);
        long end = System.currentTimeMillis() + 10000;
        while (pub.received.size() < 2 && System.currentTimeMillis() < end) {
            // Each follow call runs the main looper and returns once no new screen has come for
            // 200 ms, so the loop lets the send work run until the server holds two messages or 10
            // seconds pass.
            AppSession.current().follow(chat, 200);
        }
        Xml.El got = pub.received.get(0);
        assertTrue(got.attr("to").startsWith("customerservice@jepublic."));
        // The two bodies are joined and checked with contains, so either arrival order passes; the
        // joined text also serves as the failure message.
        String bodies = got.childText("body") + "|" + pub.received.get(1).childText("body");
        assertTrue(bodies, bodies.contains("建议增加夜间模式") && bodies.contains("以及字体设置"));
        // no associate is online: the account's offline reply shows in the chat
        final String reply = PublicPart.offlineReply(AppSession.current().server, "customerservice");
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return Ui.shows(chat, reply);
            }
        });
        // an agent (support associate lisi) answers the asker: the answer shows in the chat
        PlainXmppClient lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        // The answer goes to the account, not to the user; askerJID in consultResp names the user
        // it is for, and the test expects it to reach that user's open chat.
        lisi.send("<message type='chat' to='customerservice@jepublic.xyjt.local' id='a1'><body>已记录，谢谢</body>"
                + "<jeEvent xmlns='http://ejiahe.com/eim/public'><consultResp askerJID='zhangsan@xyjt.local'/></jeEvent></message>");
        lisi.close();
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return Ui.shows(chat, "已记录，谢谢");
            }
        });
    }

    @Test
    public void customerServiceCardFoundBySearchStartsItsChat() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        SearchJobTest.clickSearch(main);
        com.renlelia.qixin.ui.UniverseSearchActivity search = AppSession.await(com.renlelia.qixin.ui.UniverseSearchActivity.class, 10000);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("客服");
        // Setting the query is expected to fill the search list; tapListRow waits up to 10 seconds
        // for the matching row before tapping it.
        MainSteps.tapListRow(ps, (android.widget.ListView) search.findViewById(R.id.search_listview), "客服中心", 10000);
        final CustomerServiceVcardActivity card = AppSession.await(CustomerServiceVcardActivity.class, 10000);
        Steps.until(ps, card, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return Ui.shows(card, "客服中心") && Ui.shows(card, "意见反馈与客服");
            }
        });
        card.findViewById(R.id.send_msg_layout).performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        // getIntExtra falls back to 0, so an intent without a chat_type fails here rather than
        // passing.
        assertEquals(4, chat.getIntent().getIntExtra("chat_type", 0));
        assertTrue(chat.getIntent().getDataString(), chat.getIntent().getDataString().contains("customerservice@jepublic.xyjt.local"));
    }

    @Test
    public void webVisitorChatIsAnsweredAndItsSettingsOpen() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        standin.server.VisitorPart visitors = standin.server.VisitorPart.of(ps.server);
        visitors.say("v1001", "zhangsan", "请问怎么试用？");
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.message_session_list);
        MainSteps.untilRow(ps, sessions, "请问怎么试用？", 10000).performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        // As above, the default 0 makes a missing chat_type fail the comparison with 1024.
        assertEquals(1024, chat.getIntent().getIntExtra("chat_type", 0));
        ((android.widget.EditText) chat.findViewById(R.id.chat_message_input)).setText("您好，请留下邮箱");
        chat.findViewById(R.id.chat_sendmessage_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Same pattern as the feedback test, but it stops as soon as the server has recorded one
        // message for the visitor.
        while (visitors.received.isEmpty() && System.currentTimeMillis() < end) {
            ps.follow(chat, 200);
        }
        assertEquals("您好，请留下邮箱", visitors.received.get(0).childText("body"));
        MainSteps.tap(chat.findViewById(R.id.tab_setting));
        com.renlelia.qixin.ui.chat.VisitorSettingActivity settings = AppSession.await(com.renlelia.qixin.ui.chat.VisitorSettingActivity.class, 10000);
        // The settings screen must show the visitor's full jid, which the visitor part builds from
        // the id v1001.
        assertTrue(Ui.shows(settings, visitors.jid("v1001")));
    }
}
