/*
 * Tap handler for an offline-file message. When the captured file's filestatus equals "dead" it
 * shows a toast naming the file; otherwise it hands the OfflineFile held in the view's tag to
 * checkFileDownload.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class ChatAdapter$29 implements View.OnClickListener {
    final ChatAdapter adapter;
    final OfflineFile file;

    ChatAdapter$29(ChatAdapter adapter, OfflineFile offlineFile) {
        this.adapter = adapter;
        this.file = offlineFile;
    }

    @Override
    public void onClick(View view) {
        if ("dead".equals(this.file.getFilestatus())) {
            CustomToast.makeCustomText(this.adapter.context, String.format(this.adapter.context.getString(R.string.offline_file_not_exist), new Object[]{this.file.getFilename()}), Toast.LENGTH_SHORT).show();
        } else {
            // The tag object is passed on rather than the captured file, so the row's tag must be
            // set to an OfflineFile.
            this.adapter.checkFileDownload((OfflineFile) view.getTag());
        }
    }
}
