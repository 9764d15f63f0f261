package com.renlelia.qixin.ui.adapter;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.ChatRoomCheckAllActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The row action depends on the adapter mode. codeSix confirms an admin transfer, codeThree
 * confirms a deletion, and codeFive opens a chat and closes this screen. Any other mode opens a
 * vcard.
 */
class MoreMemberRecylerAdapter$3 implements View.OnClickListener {
    final MoreMemberRecylerAdapter adapter;
    final String jid;

    MoreMemberRecylerAdapter$3(MoreMemberRecylerAdapter adapter, String jid) {
        super();
        this.adapter = adapter;
        this.jid = jid;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (this.adapter.role == AppConstants.codeSix) {
            ((ChatRoomCheckAllActivity) this.adapter.context).showConfirmDialog(this.adapter.context, "transfer_admin", this.jid);
        } else if (this.adapter.role == AppConstants.codeThree) {
            ((ChatRoomCheckAllActivity) this.adapter.context).showConfirmDialog(this.adapter.context, "delete_member", this.jid);
        } else if (this.adapter.role == AppConstants.codeFive) {
            // The chat opens with the contact name and the remind flag, then this list finishes
            // with the zoom exit animation.
            Intent chatIntent = new Intent(this.adapter.context, ChatActivity.class);
            chatIntent.putExtra("name", ChatHelper.getContactName(this.adapter.context, this.jid));
            chatIntent.putExtra("remind", true);
            this.adapter.context.startActivity(chatIntent);
            ((ChatRoomCheckAllActivity) this.adapter.context).finish();
            ((ChatRoomCheckAllActivity) this.adapter.context).overridePendingTransition(0, R.anim.zoom_exit);
        } else {
            try {
                // Bare addresses drop the resource, so "a@host/phone" and "a@host" match. The
                // user's own jid opens their own card.
                if (StringUtils.parseBareAddress(this.jid).equals(StringUtils.parseBareAddress(this.adapter.coreService.getXmppConnection().getXmppUser()))) {
                    intent = new Intent(this.adapter.context, MyNameCardActivity.class);
                } else {
                    intent = new Intent(this.adapter.context, OfficeVcardActivity.class);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }

            // The vcard screen gets the bare jid and a flag marking the launch as coming from the
            // room member list.
            intent.putExtra("jid", StringUtils.parseBareAddress(this.jid));
            intent.putExtra("from_room_more_member", true);
            this.adapter.context.startActivity(intent);
        }

    }
}
