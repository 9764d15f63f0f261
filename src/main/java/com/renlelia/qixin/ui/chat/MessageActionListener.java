/*
 * Maps action names from message dialogs to transfer calls on the adapter's listener.
 * onMessageSent resends messages, cancels or handles file transfers after checking the stored
 * OfflineFile status, and resumes sends or receives. onMessageFailed only handles refusing an
 * offline file. Each branch casts message to the type its action implies, so an action paired with
 * the wrong message type throws ClassCastException.
 */
package com.renlelia.qixin.ui.chat;

import android.text.TextUtils;

import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.dialog.MessageListener2;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class MessageActionListener implements MessageListener2 {
	final ChatAdapter adapter;

	MessageActionListener(ChatAdapter a) {
		this.adapter = a;
	}

	@Override
	public void onMessageSent(String action, BaseMessage message) {
		if (action.equals("resend_msg")) {
			adapter.listener.onTransferRetry(((TextMessage) message).getBid());
			adapter.listener.onTransferResume(((TextMessage) message).getBody());
		} else {
			// Offline and shared resends differ only in the code passed to
			// notifyOfflineFileProgress, 1 for offline and 2 for shared, and both return early.
			if (action.equals("resend_offline")) {
				adapter.listener.onTransferRemove(((OfflineFile) message).getBid());
				adapter.listener.notifyOfflineFileProgress((OfflineFile) message, 1);
				return;
			}
			if (action.equals("resend_shared")) {
				adapter.listener.onTransferRemove(((OfflineFile) message).getBid());
				adapter.listener.notifyOfflineFileProgress((OfflineFile) message, 2);
				return;
			}
			if (action.equals("resend_nontext")) {
				adapter.listener.onTransferClear(((NonTextMessage) message).getBid());
				adapter.listener
						.notifyNonTextMessage((NonTextMessage) message, ((NonTextMessage) message).getMimeType());
			} else {
				if (action.equals("cancel_transfer")) {
					// Cancel looks up the stored file by file id, and that stored status decides
					// the outcome. Statuses 6 and 4 each only show their own toast; any other
					// status stops the transfer through onTransferComplete and confirms it with a
					// toast.
					OfflineFile oFile = OfflineFileDao.getInstance(adapter.context).getFileByFileId(
							((OfflineFile) message).getFileId());

					if (oFile.getStatus() == 6)
						CustomToast.makeCustomText(
								adapter.context,
								adapter.context.getResources().getString(R.string.stoped_transfer_fail_for_error),
								0).show();
					else if (oFile.getStatus() == 4)
						CustomToast.makeCustomText(
								adapter.context,
								adapter.context.getResources().getString(R.string.stoped_transfer_fail_for_completed),
								0).show();
					else {
						adapter.listener.onTransferComplete(((OfflineFile) message).getBid());
						CustomToast.makeCustomText(
								adapter.context,
								adapter.context.getResources().getString(R.string.stoped_transfer),
								0).show();
					}
				} else {
					if ((action.equals("handle_offline"))
							|| (action.equals("handle_shared"))) {
						OfflineFile oFile = OfflineFileDao.getInstance(adapter.context).getFileByFileId(
								((OfflineFile) message).getFileId());

						// Handling an offline or shared file fires onStringEvent only when the
						// stored status is 1 or 4; any other status does nothing.
						if ((oFile.getStatus() == 1) || (oFile.getStatus() == 4))
							adapter.listener.onStringEvent(((OfflineFile) message).getBid());
						return;
					}
					// The resume actions use the message's bid directly, with send codes 1 and 2
					// matching the resend split above. An action that matches no branch does
					// nothing.
					if (action.equals("resume_send_file"))
						adapter.listener.onStringEventWithCode(message.getBid(), 1);
					else if (action.equals("resume_send_shared"))
						adapter.listener.onStringEventWithCode(message.getBid(), 2);
					else if (action.equals("resume_recv_file"))
						adapter.listener.onTransferFailed(message.getBid());
					else if (action.equals("resume_nontext"))
						adapter.listener.onTransferPause(message.getBid());
				}
			}
		}
	}

	@Override
	public void onMessageFailed(String action, BaseMessage message) {
		if (action.equals("handle_offline")) {
			OfflineFile oFile = OfflineFileDao.getInstance(adapter.context).getFileByFileId(
					((OfflineFile) message).getFileId());
			int status = oFile.getStatus();

			// The checks run in order: an empty file id, then stored status 6, then 4. Only when
			// none of them applies is the refusal passed on through notifyOfflineFile, followed by
			// a confirming toast.
			if (TextUtils.isEmpty(((OfflineFile) message).getFileId()))
				CustomToast.makeCustomText(adapter.context,
						adapter.context.getResources().getString(R.string.refuse_offline_file_fail), 0).show();
			else if (status == 6)
				CustomToast.makeCustomText(adapter.context,
						adapter.context.getResources().getString(R.string.refuse_fail_for_error), 0).show();
			else if (status == 4)
				CustomToast.makeCustomText(adapter.context,
						adapter.context.getResources().getString(R.string.refuse_fail_for_completed), 0).show();
			else {
				adapter.listener.notifyOfflineFile((OfflineFile) message);
				CustomToast.makeCustomText(adapter.context,
						adapter.context.getResources().getString(R.string.refuse_offline_file), 0).show();
			}
		}
	}
}
