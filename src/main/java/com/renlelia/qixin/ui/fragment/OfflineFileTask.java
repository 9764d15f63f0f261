/*
 * Runs on the chat fragment's handler for each non-null offline-file update. Status 6 or 7 first
 * shows a short toast, and then the file is always passed to onMessageArrived as a BaseMessage.
 */
package com.renlelia.qixin.ui.fragment;

import android.widget.Toast;

import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

class OfflineFileTask implements Runnable {
    final ChatOfflineTransferListener listener;
    final OfflineFile file;
    OfflineFileTask(ChatOfflineTransferListener listener,OfflineFile file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        // Status 6 picks its failure text by direction: a direction equal to AppConstants.codeOne
        // uses the send-error string, and any other direction uses the receive-error string.
        if (file.getStatus() == 6) {
            // 文件传输失败
            String msg;
            if (file.getDirection() == AppConstants.codeOne) {
                msg = listener.fragment.getResources()
                        .getString(R.string.send_offline_file_error);
            } else {
                msg = listener.fragment.getResources()
                        .getString(R.string.rev_offline_file_error);
            }

            CustomToast.makeCustomText(listener.fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else if (file.getStatus() == 7) {

            // 离线文件不存在
            String filename = file.getFilename() == null ? ""
                    : file.getFilename();
            // A null filename is formatted into the not-exist message as an empty string.
            String msg = String.format(listener.fragment.getResources().getString(
                    R.string.offline_file_not_exist), filename);

                       CustomToast.makeCustomText(listener.fragment.getActivity(), msg,Toast.LENGTH_SHORT).show();
        }

        listener.fragment.onMessageArrived((BaseMessage) file);

    }
}
