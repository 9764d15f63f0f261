/*
 * Tap handler that opens a completed offline file or, when the file is gone, offers to fetch it
 * again. The path comes from the view's tag. A status other than 4 gives the not-completed toast.
 * A missing file gives the not-found toast and turns contentText into a download-again link
 * handled by ChatAdapter$42$1. An existing file is opened with FileOpener.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

class ChatAdapter$42 implements View.OnClickListener {
    final ChatAdapter adapter;
    final OfflineFile file;
    final FileMessageViewHolder holder;
    final BaseMessage message;

    ChatAdapter$42(ChatAdapter adapter, OfflineFile offlineFile, FileMessageViewHolder fileMessageViewHolder, BaseMessage baseMessage) {
        this.adapter = adapter;
        this.file = offlineFile;
        this.holder = fileMessageViewHolder;
        this.message = baseMessage;
    }

    @Override
    public void onClick(View view) {
        File fileInfo = new File((String) view.getTag());
        if (this.file.getStatus() != 4) {
            CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.not_transport_compeleted), Toast.LENGTH_SHORT).show();
        } else if (!fileInfo.exists()) {
            CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.file_not_exists_or_open), Toast.LENGTH_SHORT).show();
            // offer to fetch the missing file again
            this.holder.contentText.setVisibility(View.VISIBLE);
            this.holder.contentText.setText(R.string.download_again);
            // speedText is hidden so only the download-again text shows. ChatAdapter$42$1 hides
            // contentText later but never makes speedText visible again.
            this.holder.speedText.setVisibility(View.GONE);
            // setOnClickListener replaces any earlier listener, so repeated taps on a missing file
            // do not stack handlers.
            this.holder.contentText.setOnClickListener(new ChatAdapter$42$1(this));
        } else {
            FileOpener.openFile(this.adapter.context, fileInfo);
        }
    }
}
