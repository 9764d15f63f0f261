/*
 * Shows a chat room's members as RecyclerView rows built from a cursor: nickname or a placeholder,
 * org unit, avatar, an admin badge and an optional delete button. A screen-wide mode in the role
 * field, set through setRole, decides which rows offer deletion and what a row tap does. Depending
 * on that mode, a tap asks the hosting ChatRoomCheckAllActivity to confirm an admin transfer or a
 * removal, opens a chat, or opens a profile screen. Rows without a nickname queue a background
 * vcard request through the core service. The click handlers cast the context to
 * ChatRoomCheckAllActivity, so the adapter must be created with that activity.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;
import android.os.RemoteException;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.JeMap;
import com.renlelia.qixin.ui.chat.ChatRoomCheckAllActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import android.content.Intent;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.utils.ChatHelper;
import org.jivesoftware.smack.util.StringUtils;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;
import com.renlelia.qixin.ui.widget.CircleImageView;

public class MoreMemberRecylerAdapter extends RecyclerViewCursorAdapter<MoreMemberRecylerAdapter.ViewHolder> {
    final static String TAG = MoreMemberRecylerAdapter.class.getSimpleName();
    Context context;
    private final AbsListView.OnScrollListener scrollListener;
    private final boolean loadMore, enabled;
    ICoreService coreService;

    /**
     * Screen mode that is compared with AppConstants codes; it is separate from each member's role
     * column and stays 0 until setRole is called.
     */
    int role;


    public MoreMemberRecylerAdapter(Context context, ICoreService coreService) {
        // A null cursor is passed here, so the member cursor has to be supplied later.
        super(context, null);
        this.context = context;
        this.coreService = coreService;
        scrollListener = null;
        loadMore = false;
        enabled = true;
    }

    @Override
    public void bindView(ViewHolder view, Cursor cursor) {

        // The cursor must hold the member_jid, nickname, role, orgunit and avatar_url columns.
        String jid = cursor.getString(cursor.getColumnIndex("member_jid"));
        String name = cursor.getString(cursor.getColumnIndex("nickname"));
        // This local role shadows the field: 1 shows the admin badge, and 0 is the only value that
        // can get a delete button.
        int role = cursor.getInt(cursor.getColumnIndex("role"));
        String orgUnit = cursor.getString(cursor.getColumnIndex("orgunit"));
        String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));


        view.nameText.setText(TextUtils.isEmpty(name) ? context.getResources().getString(R.string.unknown_name) : name);
        view.orgUnitText.setText(orgUnit);
        // Member without a nickname yet: fetch a temporary vcard in the background
        if (view.nameText.getText().equals(context.getResources().getString(R.string.unknown_name))) {
            TaskExecutor.execute(new TempVcardRequest(this, jid));
        }
        // The fallback drawable is built from the shown text, which is the placeholder when there
        // is no nickname, and Glide uses it while avatarUrl loads.
        Drawable drawable = AvatarUtils.getAvatarDrawable(context, jid, view.nameText.getText().toString());
        GlideImageLoader.loadImage(context,view.headImage,drawable,avatarUrl);
        if (role == 1) {
            view.adminText.setVisibility(View.VISIBLE);
        } else {
            view.adminText.setVisibility(View.GONE);
        }
        view.adminText.setText(context.getResources().getString(R.string.room_admin));

        // Recycled rows may still show a button from an earlier member, so it is hidden before the
        // check.
        view.deleteButton.setVisibility(View.GONE);
        // Deletion is offered only in codeThree mode and only for role 0 members, so an admin row
        // (role 1) never gets the button.
        if (this.role == AppConstants.codeThree && role == 0) {
            view.deleteButton.setVisibility(View.VISIBLE);
            view.deleteButton.setOnClickListener(new DeleteClick(this, jid));
        } else {
            view.deleteButton.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so that a recycled row carries its current
        // member's jid.
        view.itemView.setOnClickListener(new RowClick(this, jid));

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.room_more_members_item_layout, null);
        return new ViewHolder(itemView);
    }

    public void setRole(int role) {
        this.role = role;
        // Rebinds every row so delete buttons and tap behaviour follow the new mode.
        notifyDataSetChanged();
    }

    /**
     * Runs on TaskExecutor and reaches the core service through the adapter, so that service must
     * be set before any nickname-less row is bound.
     */
    static class TempVcardRequest implements Runnable {
        final MoreMemberRecylerAdapter adapter;
        final String jid;

        TempVcardRequest(MoreMemberRecylerAdapter adapter, String jid) {
            super();
            this.adapter = adapter;
            this.jid = jid;
        }

        @Override
        public void run() {
            try {
                JeLog.d(MoreMemberRecylerAdapter.TAG, "bindView getTempVcard " + this.jid);
                // The result of the remote call is ignored here.
                this.adapter.coreService.getVcardManager().getTempVcard(new JeMap(this.jid), false, "jid");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    static class DeleteClick implements View.OnClickListener {
        final MoreMemberRecylerAdapter adapter;
        final String jid;

        DeleteClick(MoreMemberRecylerAdapter adapter, String jid) {
            super();
            this.adapter = adapter;
            this.jid = jid;
        }

        @Override
        public void onClick(View view) {
            try {
                // If this remote call throws, the connection check is skipped and the confirm
                // dialog is still shown.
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

    static class RowClick implements View.OnClickListener {
        final MoreMemberRecylerAdapter adapter;
        final String jid;

        RowClick(MoreMemberRecylerAdapter adapter, String jid) {
            super();
            this.adapter = adapter;
            this.jid = jid;
        }

        @Override
        public void onClick(View view) {
            Intent intent;
            // Mode dispatch: codeSix asks to transfer admin, codeThree asks to delete, codeFive
            // opens a chat, and any other value opens a profile.
            if (this.adapter.role == AppConstants.codeSix) {
                ((ChatRoomCheckAllActivity) this.adapter.context).showConfirmDialog(this.adapter.context, "transfer_admin", this.jid);
            } else if (this.adapter.role == AppConstants.codeThree) {
                ((ChatRoomCheckAllActivity) this.adapter.context).showConfirmDialog(this.adapter.context, "delete_member", this.jid);
            } else if (this.adapter.role == AppConstants.codeFive) {
                // This intent carries the member's display name and the remind flag but not the
                // jid, and afterwards the member list activity finishes with a zoom exit.
                Intent chatIntent = new Intent(this.adapter.context, ChatActivity.class);
                chatIntent.putExtra("name", ChatHelper.getContactName(this.adapter.context, this.jid));
                chatIntent.putExtra("remind", true);
                this.adapter.context.startActivity(chatIntent);
                ((ChatRoomCheckAllActivity) this.adapter.context).finish();
                ((ChatRoomCheckAllActivity) this.adapter.context).overridePendingTransition(0, R.anim.zoom_exit);
            } else {
                try {
                    // Both sides are reduced to bare addresses so a resource suffix does not
                    // matter, e.g. a@host/phone matches a@host and opens the user's own name card.
                    if (StringUtils.parseBareAddress(this.jid).equals(StringUtils.parseBareAddress(this.adapter.coreService.getXmppConnection().getXmppUser()))) {
                        intent = new Intent(this.adapter.context, MyNameCardActivity.class);
                    } else {
                        intent = new Intent(this.adapter.context, OfficeVcardActivity.class);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // If the connection call fails, no screen is opened.
                    return;
                }

                // The profile screens get the bare address and a flag marking that they were
                // opened from this member list.
                intent.putExtra("jid", StringUtils.parseBareAddress(this.jid));
                intent.putExtra("from_room_more_member", true);
                this.adapter.context.startActivity(intent);
            }

        }
    }

    /**
     * Holds the row's subviews, looked up once when the row is inflated, so bindView does not
     * search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView headImage;
            public TextView nameText;
            public Button deleteButton;
            public TextView adminText;
            public TextView orgUnitText;

            public ViewHolder(View itemView) {
                super(itemView);
                this.headImage = (CircleImageView) itemView.findViewById(R.id.room_more_members_item_head_image);
                this.nameText = (TextView) itemView.findViewById(R.id.room_more_members_item_name_text_view);
                this.deleteButton = (Button) itemView.findViewById(R.id.room_more_members_item_del_btn);
                this.adminText = (TextView) itemView.findViewById(R.id.room_more_members_item_admin_text);
                this.orgUnitText = (TextView) itemView.findViewById(R.id.room_more_members_org_unit);
            }
        }
}
