package com.renlelia.qixin.ui;

import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.ui.widget.MenuItemCallback;

/**
 * Clean-all menu action. It clears every validation row, then the verfication_message session and
 * its messages. Nothing here is deferred to another thread.
 */
class ValidateMessageActivity$2 implements MenuItemCallback {
    final ValidateMessageActivity activity;

    ValidateMessageActivity$2(ValidateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        ValidateMessageHelper.getInstance(activity)
                .deleteAll();
        SessionStore.getInstance(activity).deleteSession("verfication_message");
        BaseMessageHelper.getInstance(activity).deleteByParticipant("verfication_message");
    }

}
