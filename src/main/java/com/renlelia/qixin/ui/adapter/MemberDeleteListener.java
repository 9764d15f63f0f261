/*
 * Click handler for a member's delete button in GroupMemberAdapter, bound to that member's list
 * position.
 */
package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

class MemberDeleteListener implements View.OnClickListener {

    final GroupMemberAdapter adapter;
    final int position;

    MemberDeleteListener(GroupMemberAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // Compares the member's jid with the bare address of the logged-in user. When they
            // match, the not_allow_delete_admin toast is shown; in any other case onClick does
            // nothing.
            if (adapter.members.get(position).getJid().equals(StringUtils
                    .parseBareAddress(adapter.coreService.getXmppConnection().getXmppUser()))) {
                CustomToast.makeCustomText(adapter.context,
                        adapter.context.getResources().getString(R.string.not_allow_delete_admin), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged.
            e.printStackTrace();
        }
    }
}
