/*
 * Checks room file sharing with several clients. In the first test zhangsan's app creates a room
 * with lisi and wangwu, who are connected as plain XMPP clients, and shares a file. Both clients
 * must receive a message naming it, and the file then shows in the room's file list. In the second
 * test zhangsan shares a file, then lisi logs in to the app. Lisi must see it in the chat and the
 * file list, and downloading it must produce a file of the same length. The share helper writes a
 * real file to external storage and hands its path back to the chat as the picker's result.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.renlelia.qixin.filemanage.FileManageActivity;
import com.renlelia.qixin.ui.FileManagementActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.Xml;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A file shared in a room reaches the members and shows in the room's file list. */
@RunWith(RobolectricTestRunner.class)
public class RoomFileJobTest {

    PlainXmppClient lisi;
    PlainXmppClient wangwu;

    @After
    public void close() {
        if (lisi != null) {
            lisi.close();
        }
        if (wangwu != null) {
            wangwu.close();
        }
    }

    @Test
    public void fileSharedInRoomReachesMembersAndIsListed() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        wangwu = new PlainXmppClient(AppSession.current().server, "wangwu", "ww123456");
        ChatActivity chat = RoomJobTest.createRoom(main, new String[][] {{"lisi", "李四"}, {"wangwu", "王五"}});

        share(chat, "plan.txt", "项目计划 v2\n");
        Xml.El got = null;
        // Polls for up to 20 s. Each round lets the app run for 200 ms, then checks lisi's inbox
        // for only 10 ms, so the app keeps making progress between checks.
        long end = System.currentTimeMillis() + 20000;
        while (got == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(chat, 200);
            got = lisi.await("message", "plan.txt", 10);
        }
        assertNotNull("lisi gets the room file", got);
        // Wangwu gets a single 5000 ms wait, since by now the message has already reached lisi.
        assertNotNull("wangwu gets it", wangwu.await("message", "plan.txt", 5000));

        ChatJobTest.tap(chat.findViewById(R.id.tab_file));
        final FileManagementActivity files = AppSession.await(FileManagementActivity.class, 5000);
        // The file list counts as shown once its adapter holds at least one row.
        Steps.until(AppSession.current(), files, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                ListView l = (ListView) files.findViewById(R.id.file_exchange_list);
                return l.getAdapter() != null && l.getAdapter().getCount() >= 1;
            }
        });
    }

    /** plus → file: the local picker hands back a new file with this text. */
    static void share(ChatActivity chat, String name, String text) throws Exception {
        // The file goes under the external storage directory, so the chat gets a real path and
        // content to upload.
        File doc = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(doc);
        out.write(text.getBytes("UTF-8"));
        out.close();
        chat.findViewById(R.id.plus_file).performClick();
        Activity picker = AppSession.await(FileManageActivity.class, 5000);
        // The picker's own intent is passed as the request, so Robolectric delivers the path
        // (extra "File_Path") to the chat as that activity's result with RESULT_OK.
        shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("File_Path", doc.getPath()));
    }

    @Test
    public void fileSharedByTheOtherMemberShowsInHisChatAndFileListAndDownloads() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ChatActivity chat = RoomJobTest.createRoom(main, new String[][] {{"lisi", "李四"}, {"wangwu", "王五"}});
        share(chat, "报名表.txt", "姓名,电话\n");
        // The app gets 5000 ms to send the file before the session switches to another user.
        AppSession.current().follow(chat, 5000);

        // lisi logs in after it was shared: the room's chat and its file list show it
        main = AppSession.loginAgainAs("lisi", "ls123456");
        // The room is reopened from the same data Uri as zhangsan's chat, with chat_type 2.
        main.startActivity(new Intent(main, ChatActivity.class).setData(chat.getIntent().getData())
                .putExtra("chat_type", 2));
        ChatActivity lisiChat = AppSession.await(ChatActivity.class, 10000);
        MainSteps.untilRow(AppSession.current(),
                (android.support.v7.widget.RecyclerView) lisiChat.findViewById(R.id.chat_messages_list), "报名表.txt", 10000);
        ChatJobTest.tap(lisiChat.findViewById(R.id.tab_file));
        FileManagementActivity files = AppSession.await(FileManagementActivity.class, 5000);
        final ListView list = (ListView) files.findViewById(R.id.file_exchange_list);
        Steps.until(AppSession.current(), files, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(list, "报名表.txt") >= 0;
            }
        });
        // The row view for the file is built from the adapter, and its operation button starts the
        // download.
        list.getAdapter().getView(MainSteps.listRow(list, "报名表.txt"), null, list)
                .findViewById(R.id.file_operation_button).performClick();
        final File got = new File(com.renlelia.qixin.utils.StoragePaths.fileRecvDir, "报名表.txt");
        Steps.until(AppSession.current(), files, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // The download counts as done when the received file's byte length matches the
                // shared text's.
                return got.length() == "姓名,电话\n".getBytes().length;
            }
        });
    }
}
