/*
 * Loads the chat partner's vcard through VcardLoadTask, passing the locally stored vcard version
 * before the load runs, and for chat types 1 and 1024 shows the returned nickname as the chat
 * title.
 */
package com.renlelia.qixin.ui.chat;

import android.text.TextUtils;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.task.VcardLoadTask;

class ChatVcardTask extends VcardLoadTask {

    final ChatActivity activity;

    @Override
    protected void onPostExecute(Vcard vcard) {
        applyVcard(vcard);
    }

    public ChatVcardTask(ChatActivity activity, ICoreService coreService) {
        super(coreService);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String version = VcardHelper.getInstance(activity).getVersion(activity.jid);
        setJid(activity.jid);
        // A missing or empty stored version is sent as "0".
        setValue(TextUtils.isEmpty(version) ? "0" : version);
    }

    protected void applyVcard(Vcard result) {
        super.onPostExecute(result);
        if (activity.chatType == 1 || activity.chatType == 1024) {
            if (activity.chatNameView != null) {
                // A null result leaves the current title text unchanged, as does a missing
                // chatNameView.
                if (result != null) {
                    activity.chatNameView.setText(result.getNickName());
                }
            }
        }
    }
}
