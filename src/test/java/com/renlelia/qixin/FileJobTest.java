/*
 * Drives file transfer in a personal chat, with a PlainXmppClient playing the peer. The main test
 * sends a file picked through FileManageActivity, and the peer sends one back through an apply
 * request and an HTTP PUT. Once both appear in the chat's file list, the test starts the download,
 * pauses it as it connects, and checks the XMPP connection logged no close with error. Two smaller
 * tests cover a folder holding only an empty file and events that must not stop later messages;
 * tapRow clicks a picker row by its path.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.filemanage.FileItem;
import com.renlelia.qixin.filemanage.FileManageActivity;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IOfflineTransfer;
import com.renlelia.qixin.service.aidl.IOfflineTransferListener;
import com.renlelia.qixin.ui.FileManagementActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An offline file to lisi and one from lisi, both listed in the chat's file list. */
@RunWith(RobolectricTestRunner.class)
public class FileJobTest {

    /**
     * Peer client created by a test; close() disconnects it after each test when it is set.
     */
    PlainXmppClient lisi;

    @After
    public void close() {
        if (lisi != null) {
            lisi.close();
        }
    }

    @Test
    public void fileGoesOutComesInAndIsListed() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        ChatActivity chat = ChatJobTest.openChat(main, lisi.jid);

        // plus → file opens the local picker, which hands back the chosen file
        File doc = new File(Environment.getExternalStorageDirectory(), "report.txt");
        // The file is written before the picker opens, so it is there to be listed.
        FileOutputStream out = new FileOutputStream(doc);
        out.write("季度报告 Q3\n".getBytes("UTF-8"));
        out.close();
        chat.findViewById(R.id.plus_file).performClick();
        Activity picker = AppSession.await(FileManageActivity.class, 5000);
        // it lists the device storage: open it, tap the file, confirm
        ListView list = (ListView) picker.findViewById(R.id.file_list);
        // The first tap opens the storage root and the second picks the file; the dialog's
        // positive button then confirms the choice.
        tapRow(list, Environment.getExternalStorageDirectory().getPath());
        tapRow(list, doc.getPath());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // AppSession.returnResult hands the picker's result back to the chat that opened it.
        AppSession.returnResult(picker, chat);
        Xml.El offer = null;
        long end = System.currentTimeMillis() + 20000;
        // Polls for the peer's offer for up to 20 s: each round runs the app for 200 ms, then
        // waits 10 ms for a message matching createOfflineFile.
        while (offer == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(chat, 200);
            offer = lisi.await("message", "createOfflineFile", 10);
        }
        assertNotNull("lisi is offered the file", offer);
        assertTrue(offer.toString().contains("report.txt"));

        // lisi sends a file back: apply, PUT, then zhangsan is offered it
        String vfs = "http://ejiahe.com/eim/filesystem";
        lisi.send("<iq type='set' id='f1' to='jeVFS.xyjt.local'><jeExtension xmlns='" + vfs + "'><applySendOfflineFile>"
                + "<file name='answer.txt' size='6'/><receiver jid='zhangsan@xyjt.local'/></applySendOfflineFile></jeExtension></iq>");
        Xml.El res = lisi.await("iq", "f1", 5000);
        // The reply carries the upload address; (?s) lets the pattern match across lines, and only
        // the text inside uploadURL is kept.
        String url = res.toString().replaceAll("(?s).*<uploadURL>([^<]*)</uploadURL>.*", "$1");
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream o = put.getOutputStream();
        // The six UTF-8 bytes of "answer" match the size 6 declared in the apply request.
        o.write("answer".getBytes("UTF-8"));
        o.close();
        assertEquals(200, put.getResponseCode());

        // the chat's file button lists both files
        AppSession.current().follow(chat, 1500);
        ChatJobTest.tap(chat.findViewById(R.id.tab_file));
        final FileManagementActivity files = AppSession.await(FileManagementActivity.class, 5000);
        // At least two rows are needed: the sent report and the received answer.
        Steps.until(AppSession.current(), files, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return ((ListView) files.findViewById(R.id.file_exchange_list)).getAdapter() != null
                        && ((ListView) files.findViewById(R.id.file_exchange_list)).getAdapter().getCount() >= 2;
            }
        });

        // zhangsan takes lisi's file and pauses it as it connects: the chat connection stays up
        final IOfflineTransfer transfer = ICoreService.Stub.asInterface(AppSession.current().service.get()
                .onBind(new Intent())).getOfflineTransferManager().getTransfer(lisi.jid);
        // A copy-on-write list, so the callback can add states while the wait condition reads
        // them.
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        // The transfer comes from binding to the service directly and asking its offline transfer
        // manager for the peer's transfer. The listener pauses it the moment it reports the
        // connecting state, so the pause happens before the transfer gets under way.
        transfer.addListener(new IOfflineTransferListener.Stub() {
            public void onProcessTransfer(OfflineFile f) throws RemoteException {
                states.add(f.getStatus());
                if (f.getStatus() == OfflineFile.TRANSFER_CONNECTING) {
                    transfer.pause(f.getBid());
                }
            }

            public void onSystemMessage(SystemMessage sm) {
            }

            public void notifyOfflineFileChanged() {
            }
        });
        ListView rows = (ListView) files.findViewById(R.id.file_exchange_list);
        // listRow gives the answer row's index, and the row view is built through the adapter so
        // that its operation button can be clicked.
        rows.getAdapter().getView(MainSteps.listRow(rows, "answer.txt"), null, rows)
                .findViewById(R.id.file_operation_button).performClick();
        Steps.until(AppSession.current(), files, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return states.contains(OfflineFile.TRANSFER_PAUSE);
            }
        });
        // A paused transfer must leave the chat connection up, so no XMPPConnection log line may
        // report a close with error.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XMPPConnection")) {
            assertFalse(item.msg, item.msg.startsWith("Connection closed with error"));
        }
    }

    @Test
    public void folderOfEmptyFilesIsListed() throws Exception {
        ChatActivity chat = ChatJobTest.openChat(AppSession.loginAs("zhangsan", "zs123456"), "lisi@xyjt.local");
        // The folder, holding a single empty file, is created before the picker lists the storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "blank");
        dir.mkdirs();
        new File(dir, "empty.txt").createNewFile();
        chat.findViewById(R.id.plus_file).performClick();
        Activity picker = AppSession.await(FileManageActivity.class, 5000);
        ListView list = (ListView) picker.findViewById(R.id.file_list);
        tapRow(list, Environment.getExternalStorageDirectory().getPath());
        tapRow(list, dir.getPath());
        // the folder's emptiness is checked off the main thread
        AppSession.current().follow(picker, 1500);
        // A visible list and a hidden empty placeholder mean the folder is not reported as empty.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.file_empty_layout).getVisibility());
    }

    @Test
    public void unknownFileOrRoomEventLeavesLaterMessagesComing() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        ChatActivity chat = ChatJobTest.openChat(main, lisi.jid);
        // Two events in the filesystem and chat room namespaces, followed by a plain chat message
        // that must still reach the chat list within 10 s.
        lisi.send("<message to='zhangsan@xyjt.local' id='e1'><jeEvent xmlns='http://ejiahe.com/eim/filesystem'>"
                + "<renameOfflineFile/></jeEvent></message>");
        lisi.send("<message to='zhangsan@xyjt.local' id='e2'><jeEvent xmlns='http://ejiahe.com/eim/chatRoom'>"
                + "<renameChatRoom/></jeEvent></message>");
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='r1'><body>还在</body></message>");
        MainSteps.untilRow(AppSession.current(), (RecyclerView) chat.findViewById(R.id.chat_messages_list), "还在", 10000);
    }

    /**
     * Clicks the first row whose FileItem path equals path, passing the index as both position and
     * id. It throws AssertionError when no row matches, so a missing entry fails the test.
     */
    static void tapRow(ListView list, String path) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (path.equals(((FileItem) list.getAdapter().getItem(i)).getPath())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + path);
    }
}
