/*
 * Exercises universal search from the main toolbar, after first sending two messages to lisi
 * through the chat. The first message is confirmed in the server archive before searching. A
 * one-character name search must open lisi's card, and the message search must find the budget
 * message and then the "3PM" message. The test ends by typing and leaving the message screen at
 * once, then running the delayed work; it passes if nothing fails after the destroy. Static
 * helpers find the search menu item, invoke it and check row views for text.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.MsgSearchActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.UniverseSearchActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.Store;

import static org.junit.Assert.assertEquals;

/** Search from the main toolbar finds a colleague by name and a sent message by a word in it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchFindsColleagueAndMessage() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();

        // a message to search for later
        OfficeVcardActivity card = MainSteps.colleagueCard(main, "研发部", "李四");
        card.findViewById(R.id.namecard_bottom_left).performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("周五开会讨论预算");
        MainSteps.tap(chat.findViewById(R.id.chat_sendmessage_btn));
        // Waits until the server archive holds the first message's body, so it exists on the
        // server before it is searched for.
        Steps.until(ps, chat, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                for (Store.Archived a : ps.server.store.archive) {
                    if ("周五开会讨论预算".equals(a.message.childText("body"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("会议改到3PM");
        MainSteps.tap(chat.findViewById(R.id.chat_sendmessage_btn));

        clickSearch(main);
        UniverseSearchActivity search = AppSession.await(UniverseSearchActivity.class, 10000);
        ((EditText) search.findViewById(R.id.search_edit)).setText("李");
        ListView results = (ListView) search.findViewById(R.id.search_listview);
        // Screens are counted before the tap, so only a card opened from the results is accepted.
        int from = ps.screens.size();
        MainSteps.tapListRow(ps, results, "李四", 10000);
        Activity found = AppSession.awaitAny(from, 10000, OfficeVcardActivity.class);
        // The card must be lisi's, identified by the jid extra.
        assertEquals("lisi@xyjt.local", found.getIntent().getStringExtra("jid"));

        ((EditText) search.findViewById(R.id.search_edit)).setText("预算");
        search.findViewById(R.id.search_msg_btn).performClick();
        // the search screen goes away before its typing delay has run out
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(search);
        final MsgSearchActivity msgs = AppSession.await(MsgSearchActivity.class, 10000);
        // The key typed on the universal screen is passed on as the search_key extra.
        assertEquals("预算", msgs.getIntent().getStringExtra("search_key"));
        Steps.until(ps, msgs, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                ListView l = (ListView) msgs.findViewById(R.id.search_listview);
                for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                    // Each row is built through getView and searched for the text, so rows off
                    // screen are checked too.
                    if (shows(l.getAdapter().getView(i, null, l), "讨论预算")) {
                        return true;
                    }
                }
                return false;
            }
        });

        // an upper-case M inside the key is matched as a letter
        ((EditText) msgs.findViewById(R.id.search_edit)).setText("3PM");
        Steps.until(ps, msgs, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                ListView l = (ListView) msgs.findViewById(R.id.search_listview);
                // The "3PM" message must be the first result, not just any row.
                return l.getAdapter() != null && l.getAdapter().getCount() > 0
                        && shows(l.getAdapter().getView(0, null, l), "会议改到3PM");
            }
        });
        // typing and leaving at once: the delayed search must not run into the destroyed screen
        ((EditText) msgs.findViewById(R.id.search_edit)).setText("预算表");
        msgs.onBackPressed();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(msgs);
        // Half a second of real time passes, then idling runs any delayed task posted to the main
        // looper against the destroyed screen.
        Thread.sleep(500);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static MenuItem searchItem(MainActivity main) {
        Menu menu = Shadows.shadowOf(main).getOptionsMenu();
        // The item is matched by its title equal to the search_hint string; a missing item fails
        // the test.
        for (int i = 0; i < menu.size(); i++) {
            if (main.getString(R.string.search_hint).contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no search in the toolbar");
    }

    static void clickSearch(MainActivity main) {
        MenuItem item = searchItem(main);
        // A support MenuItemImpl is invoked the way the toolbar would invoke it; any other item is
        // clicked through the activity's shadow by its id.
        if (item instanceof android.support.v7.view.menu.MenuItemImpl) {
            ((android.support.v7.view.menu.MenuItemImpl) item).invoke();
        } else {
            Shadows.shadowOf(main).clickMenuItem(item.getItemId());
        }
    }

    static boolean shows(View v, String part) {
        // Depth-first: true when any TextView under the view contains the text as a substring.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
