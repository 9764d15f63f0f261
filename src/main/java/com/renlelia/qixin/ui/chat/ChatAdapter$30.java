/*
 * Tap handler that opens a finished offline file whose path comes from the view's tag. A status
 * other than 4 gives the not-completed toast, a missing file gives the not-found toast, and
 * otherwise FileOpener opens the file.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

class ChatAdapter$30 implements View.OnClickListener {
    final ChatAdapter adapter;
    final OfflineFile file;

    ChatAdapter$30(ChatAdapter adapter, OfflineFile offlineFile) {
        this.adapter = adapter;
        this.file = offlineFile;
    }

    @Override
    public void onClick(View view) {
        File fileInfo = new File((String) view.getTag());
        // Status is tested before existence, so a file present on disk is still not opened while
        // the status differs from 4.
        if (this.file.getStatus() != 4) {
            CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.not_transport_compeleted), Toast.LENGTH_SHORT).show();
        } else if (!fileInfo.exists()) {
            CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.file_not_exists_or_open), Toast.LENGTH_SHORT).show();
        } else {
            FileOpener.openFile(this.adapter.context, fileInfo);
        }
    }
}
