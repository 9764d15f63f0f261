/*
 * Turns dialog actions on an offline or shared file into calls on the adapter's offlineTransfer
 * service. onMessageSent dispatches on the intent string. Resend deletes the stored file and
 * message, then sends the path again. Cancel stops a transfer unless its stored status is 6 or 4.
 * Handle starts receiving, and the resume intents continue a send or a receive. onMessageFailed
 * acts only on "handle_offline", refusing the file unless its id or status rules that out. Status
 * is read from OfflineFileDao by file id, not from the message passed in.
 */
package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageListener2;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

public class OfflineFileActionListener implements MessageListener2 {

    final FileManagementAdapter adapter;

    public OfflineFileActionListener(FileManagementAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onMessageSent(String intent, BaseMessage message) {
        // intent is dereferenced first, so a null intent throws. message must be an OfflineFile
        // for the casts used in these branches.
        if (intent.equals("resend_offline") ||
                intent.equals("resend_shared")) {
            try {
                // The old record and message are removed by bid before the file path from the same
                // message is sent again. If sendFile then throws, the exception is only logged and
                // the removed entries stay gone.
                OfflineFileDao.getInstance(adapter.activity).deleteByBid(message.getBid());
                BaseMessageHelper.getInstance(adapter.activity).removeMessage(message.getBid(), adapter.transferId);
                // The second sendFile argument is 1 for offline and 2 for shared, the same codes
                // the resume branch passes.
                if (intent.equals("resend_offline"))
                    adapter.offlineTransfer.sendFile(((OfflineFile) message).getFilepath(), 1);
                else if (intent.equals("resend_shared"))
                    adapter.offlineTransfer.sendFile(((OfflineFile) message).getFilepath(), 2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (intent.equals("cancel_transfer")) {
            // The DAO must hold a row for this file id; its stored status decides whether the
            // cancel goes ahead.
            int status = OfflineFileDao.getInstance(adapter.activity).getFileByFileId(((OfflineFile) message).getFileId()).getStatus();
            // Status 6 shows the stoped_transfer_fail_for_error message, status 4 shows
            // stoped_transfer_fail_for_completed, and any other status goes on to cancel.
            if (status == 6) {
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.stoped_transfer_fail_for_error), Toast.LENGTH_SHORT)
                        .show();
            } else if (status == 4) {
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.stoped_transfer_fail_for_completed), Toast.LENGTH_SHORT)
                        .show();
            } else {
                try {
                    adapter.offlineTransfer.cancel(message.getBid());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The stopped toast is shown even when the remote cancel threw.
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.stoped_transfer), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (intent.equals("handle_offline") ||
                intent.equals("handle_shared")) {
            // Receiving starts only from stored status 1 or 4. The status is set to 2 only once
            // recvFile has returned.
            OfflineFile file = OfflineFileDao.getInstance(adapter.activity).getFileByFileId(((OfflineFile) message).getFileId());
            int status = file.getStatus();
            // Example: stored status 4 starts recvFile and the status then becomes 2. A second tap
            // sees status 2 and does nothing.
            if (status == 1 ||
                    status == 4) {
                try {
                    adapter.offlineTransfer.recvFile(message.getBid());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Returning here skips the status update, so after a failed remote call the
                    // status stays at 1 or 4 and the action can be tried again.
                    return;
                }
                OfflineFileDao.getInstance(adapter.activity).updateStatus(((OfflineFile) message).getBid(), 2);
            }
        } else if (intent.equals("resume_send_file") ||
                intent.equals("resume_send_shared")) {
            try {
                if (!adapter.transferId.contains("jeconference")) {// conference transfers are not resumed
                    if (intent.equals("resume_send_file")) {
                        // Uses the same kind codes as sendFile: 1 for file, 2 for shared.
                        adapter.offlineTransfer.resumeSendFile(message.getBid(), 1);
                    } else if (intent.equals("resume_send_shared")) {
                        adapter.offlineTransfer.resumeSendFile(message.getBid(), 2);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (intent.equals("resume_recv_file")) {
            try {
                // Unlike send resumes, receive resumes are passed on for any transfer id.
                adapter.offlineTransfer.resumeRecvFile(message.getBid());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageFailed(String intent, BaseMessage message) {
        // Only "handle_offline" is acted on; a failed "handle_shared" or any other intent is
        // ignored.
        if (intent.equals("handle_offline")) {
            int status = OfflineFileDao.getInstance(adapter.activity).getFileByFileId(((OfflineFile) message).getFileId()).getStatus();
            // An empty file id shows refuse_offline_file_fail whatever the stored status is.
            if (TextUtils.isEmpty(((OfflineFile) message).getFileId())) {
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.refuse_offline_file_fail), Toast.LENGTH_SHORT)
                        .show();
            } else if (status == 6) {
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.refuse_fail_for_error), Toast.LENGTH_SHORT)
                        .show();
            } else if (status == 4) {
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.refuse_fail_for_completed), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The refusal is handed to the activity, and then the refuse_offline_file toast is
                // shown.
                adapter.activity.refuseOfflineFile(((OfflineFile) message));
                CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.refuse_offline_file), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
