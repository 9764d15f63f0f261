/*
 * Works out, off the UI thread, which file is being forwarded and how it can be sent. The result
 * goes to the activity's handler as a message with what=1. arg1 holds the send code from
 * chekeFileWay. obj holds a display string: the file-type name, or in forward mode 3 the names of
 * the offline files from the intent.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.text.TextUtils;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ForwardFileThread extends Thread {

    final ForwardMemberActivity activity;

    ForwardFileThread(ForwardMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // These defaults stay null or 0 when forwardContent is neither type. That leads to the
        // unknown label and code 500, unless the forward mode is 3.
        String filePath = null;
        String fileId = null;
        String fileType = null;
        long fileSize = 0;
        String fileAddr = null;

        // 异步获取转发文件的Path和fileId
        if (activity.forwardContent instanceof NonTextMessage) {            // 图片,语音
            fileId = ((NonTextMessage) activity.forwardContent).getPacketId();
            filePath = ((NonTextMessage) activity.forwardContent).getFilepath();
            // forwardType 3 labels the file as a picture and 2 as voice; any other value uses the
            // generic file label.
            if (activity.forwardType == 3) {
                fileType = activity.getResources().getString(R.string.picture);
            } else if (activity.forwardType == 2) {
                fileType = activity.getResources().getString(R.string.session_voice);
            } else {
                fileType = activity.getResources().getString(R.string.extend_input_file);
            }
            fileSize = ((NonTextMessage) activity.forwardContent).getFileLength();
            fileAddr = ((NonTextMessage) activity.forwardContent).getFileaddr();
        } else if (activity.forwardContent instanceof OfflineFile) {       //离线文件
            fileId = ((OfflineFile) activity.forwardContent).getFileId();
            filePath = ((OfflineFile) activity.forwardContent).getFilepath();
            fileType = activity.getResources().getString(R.string.extend_input_file);
            fileSize = ((OfflineFile) activity.forwardContent).getFilesize();
            fileAddr = ((OfflineFile) activity.forwardContent).getFileaddr();
        }

        // 将转发客户端文件UI提交到主线程
        String displayFileType = fileType;
        // A null or empty type is shown as the unknown label.
        if (TextUtils.isEmpty(fileType))
            displayFileType = activity.getString(R.string.unknown);

        Message msg = activity.handler.obtainMessage(1);

        msg.arg1 = chekeFileWay(fileAddr, fileId, fileSize, filePath);

        // Forward mode 3 takes its names from the forward_offlines intent extra instead of
        // forwardContent. It uses the first file's name, plus a "more files" line with the total
        // count when there are several.
        if ((ForwardMemberActivity.forwardMode == 3)) {
            List<String> files = new ArrayList<>();
            files.add(((OfflineFile) activity.getIntent().getParcelableArrayListExtra("forward_offlines").get(0)).getFilename());
            if (activity.getIntent().getParcelableArrayListExtra("forward_offlines").size() > 1) {
                msg.arg2 = 0;
                files.add(String.format(activity.getResources().getString(R.string.more_file), activity.getIntent().getParcelableArrayListExtra("forward_offlines").size()));
            }

            // Flattens the list into plain text by removing commas and brackets, so a list
            // printing as "[a.txt, b]" becomes "a.txt b".
            msg.obj = files.toString().replace(",", "").replace("[", "").replace("]", "");
        } else {
            msg.obj = displayFileType;
        }
        msg.sendToTarget();
    }

    // 200: 网络地址或离线转发, 404: 本地文件存在, 500: 无可用文件
    private int chekeFileWay(String url, String fileId, long Size, String filePath) {
        int type = 500;
        boolean isUrl = ((!TextUtils.isEmpty(url)) && (url.startsWith("http://"))) ? true : false;
        if (!isUrl && ForwardMemberActivity.forwardMode != 3) {
            // Otherwise the local path must be non-empty and exist. For example, no address with
            // an existing file gives 404, and no address with a missing file stays 500.
            boolean isPath = ((!TextUtils.isEmpty(filePath)) && (new File(filePath).exists())) ? true : false;
            if (isPath) {
                type = 404;
            }
        } else {
            type = 200;
        }
        return type;
    }
}
