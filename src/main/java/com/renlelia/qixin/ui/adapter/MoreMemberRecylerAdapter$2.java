package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.ui.chat.ChatRoomCheckAllActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class MoreMemberRecylerAdapter$2 implements View.OnClickListener {
    final MoreMemberRecylerAdapter adapter;
    final String jid;

    MoreMemberRecylerAdapter$2(MoreMemberRecylerAdapter adapter, String jid) {
        super();
        this.adapter = adapter;
        this.jid = jid;
    }

    @Override
    public void onClick(View view) {
        // An offline connection shows a toast and stops here. If the check itself throws, the
        // confirm dialog is still shown.
        try {
            if (!this.adapter.coreService.getXmppConnection().isConnected()) {
                CustomToast.makeCustomTextRes(view.getContext(), R.string.network_wrong, 0).show();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        ((ChatRoomCheckAllActivity) this.adapter.context).showConfirmDialog(this.adapter.context, "delete_member", this.jid);

    }
}
