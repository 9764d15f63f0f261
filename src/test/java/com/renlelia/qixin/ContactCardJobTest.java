/*
 * Opens a colleague's card from the main screen through MainSteps.colleagueCard and checks what it
 * shows and where its controls lead, catching each started activity with AppSession.await. One
 * test runs the large-avatar screen's close under a security manager that turns System.exit into
 * an exception, which reveals the process it ran in. Another has the colleague set a head image
 * through a PlainXmppClient and checks that the app keeps that avatar after asking the server
 * again. setHeadImg serves both that setup and its reset.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.LargeAvatarActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A colleague's card shows the server's data (name, phone, position, signature); "message" opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardJobTest {

    @Test
    public void colleaguesCardShowsHisDataAndOpensAChat() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final OfficeVcardActivity card = MainSteps.colleagueCard(main, "研发部", "李四");
        // Phone and position reach the card from the server after it opens, so the test waits
        // until both are among the profile items.
        Steps.until(AppSession.current(), card, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                View items = card.findViewById(R.id.profile_items_layout);
                return MainSteps.hasText(items, "13800000002") && MainSteps.hasText(items, "组长");
            }
        });
        View root = card.getWindow().getDecorView();
        assertEquals("李四(Li Si)", ((android.widget.TextView) card.findViewById(R.id.name_text)).getText().toString());
        assertEquals("在线", ((android.widget.TextView) card.findViewById(R.id.signature_text)).getText().toString());
        assertTrue(MainSteps.hasText(root, "研发部"));

        card.findViewById(R.id.namecard_bottom_left).performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        // A missing extra would read as the default 0, so 1 shows the card passed the chat type.
        assertEquals(1, chat.getIntent().getIntExtra("chat_type", 0));
    }

    @Test
    public void closingTheLargeAvatarEndsOnlyItsOwnProcess() throws Exception {
        OfficeVcardActivity card = MainSteps.colleagueCard(AppSession.loginAs("zhangsan", "zs123456"), "研发部", "李四");
        card.findViewById(R.id.avatarView).performClick();
        LargeAvatarActivity large = AppSession.await(LargeAvatarActivity.class, 10000);
        // closing it ends the process it runs in (System.exit in onDestroy): caught here, that
        // process must not be the app's own, which holds CoreService and the connection
        String ended = null;
        // checkPermission allows every action, so other calls, setSecurityManager(null) below
        // among them, still go through; checkExit throws, so System.exit surfaces as a
        // SecurityException.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        // If neither the back press nor the destroy calls System.exit, ended stays null and the
        // assertion below fails.
        try {
            large.onBackPressed();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(large);
        } catch (SecurityException e) {
            // Reads the process name that the manifest gives the activity which tried to exit.
            ended = large.getPackageManager().getActivityInfo(large.getComponentName(), 0).processName;
        } finally {
            // The manager is removed in finally, so later tests run without it even when an
            // unexpected exception escapes.
            System.setSecurityManager(null);
        }
        // The activity must run in its own process with the ':image' suffix, not in the package's
        // default process.
        assertEquals(large.getPackageName() + ":image", ended);
    }

    @Test
    public void askingAColleaguesHeadImageKeepsHisAvatar() throws Exception {
        // lisi sets his avatar on his own device
        final String url = StandInServer.get().baseUrl() + "/files/avatar-lisi.png";
        PlainXmppClient lisi = new PlainXmppClient(StandInServer.get(), "lisi", "ls123456");
        try {
            // The avatar is set before the account logs in, so the app can only learn it from the
            // server.
            setHeadImg(lisi, url);
            MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
            ProgramStart ps = AppSession.current();
            final VcardHelper vcards = VcardHelper.getInstance(main);
            // Opening the card makes the app load the colleague's data; the wait ends once the
            // stored avatar URL equals the one set.
            Steps.until(ps, MainSteps.colleagueCard(main, "研发部", "李四"), 10000, new Steps.Cond() {
                public boolean holds(Activity top) {
                    return url.equals(vcards.getAvatarUrl("lisi@xyjt.local"));
                }
            });
            // the reply names the same avatar; the time query after it is answered after it
            ps.service.get().vcardManager.getSingleHeadImg("lisi@xyjt.local");
            // The time query is sent after the head-image request, so once it returns the
            // head-image reply has been handled.
            ps.service.get().xmppConnectionAdapter.getTimeExtension();
            // The stored URL must be unchanged after that second reply.
            assertEquals(url, vcards.getAvatarUrl("lisi@xyjt.local"));
        } finally {
            // An empty URL resets the avatar for later tests; setHeadImg picks a different request
            // id for it.
            setHeadImg(lisi, "");
            lisi.close();
        }
    }

    /**
     * Sends a set request for the head image and waits up to 5 s for the reply with the same id.
     * An empty url gives id av2 and any other gives av1, so a set and its reset use different ids.
     */
    static void setHeadImg(PlainXmppClient user, String url) throws Exception {
        String id = url.isEmpty() ? "av2" : "av1";
        user.send("<iq type='set' id='" + id + "' to='jeorganization.xyjt.local'><jeExtension xmlns='http://ejiahe.com/eim/vcard'>"
                + "<setHeadImg><url>" + url + "</url></setHeadImg></jeExtension></iq>");
        assertNotNull(user.await("iq", id, 5000));
    }
}
