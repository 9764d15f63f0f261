/*
 * Shows public accounts from a database cursor as list rows, each with a name, an optional
 * description, an avatar and an admin badge. The cursor is supplied later through the base class's
 * cursor swap, because the constructor passes null; until then the list is empty. The badge
 * depends on the current user's bare XMPP id, which is read once from the core service when the
 * adapter is built. Tapping the avatar opens the account card for that jid. Tapping anywhere else
 * on the row opens a chat with the account.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.PublicAccountVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class PublicAccountAdapter extends RecyclerViewCursorAdapter<PublicAccountAdapter.ViewHolder> {

    private static final String logTag = PublicAccountAdapter.class.getSimpleName();
    ICoreService coreService;
    Context context;
    private String currentUser = "";

    public PublicAccountAdapter(Context context, ICoreService coreService) {
        super(context, null);
        this.context = context;
        this.coreService = coreService;
        try {
            // This is a remote service call made once. If it throws RemoteException, currentUser
            // stays "" and the admin badge is hidden on every row.
            this.currentUser = this.coreService.getXmppConnection().getBareXmppUser();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewHolder holder, Cursor cursor) {
        // name and jid are final so the click listeners created below can capture the values for
        // this row.
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.name.setText(name);
        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String icon = cursor.getString(cursor.getColumnIndex("icon_small_url"));
        // Holders are recycled between rows, so visibility is set explicitly in both branches. A
        // null or empty description hides the view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(description)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        }
        holder.avatar.setCharacterview(false);
        // The default notice bitmap is set first, so a recycled holder does not keep the previous
        // row's picture before the URL load below runs.
        holder.avatar.setImageBitmap(DefaultImages.getNoticeBitmap(context));
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the card reads the stored account (no vcard is kept for public accounts)
                context.startActivity(new Intent(context, PublicAccountVcardActivity.class).putExtra("jid", jid));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat is addressed by an XMPP URI built from the jid. The name is passed
                // along so the chat screen has a title without another lookup.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.setData(Contact.makeXmppUri(jid));
                intent.putExtra("vcard_start_chat", true);
                intent.putExtra("chat_type", 4);
                intent.putExtra("participant_name", name);
                context.startActivity(intent);
            }
        });
        Drawable noticeDrawable = context.getResources().getDrawable(R.drawable.head_notice);
        // The head_notice drawable goes to the loader as its default image, and the small icon URL
        // from the row is what it loads.
        GlideImageLoader.loadImage(this.context, holder.avatar, noticeDrawable, icon);
        String admins = cursor.getString(cursor.getColumnIndex("admins"));
        if (TextUtils.isEmpty(admins)) {
            holder.adminFlag.setVisibility(View.GONE);
        } else {
            // This is a plain substring check on the admins column. For example, admins "a@h,b@h"
            // with currentUser "b@h" shows the badge. An empty currentUser always hides it.
            holder.adminFlag.setVisibility(!TextUtils.isEmpty(this.currentUser) && admins.contains(this.currentUser)?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pub_account_list_item, null);
        return new ViewHolder(view);
    }

    /**
     * Caches the four child views of a pub_account_list_item row so bindView does not look them up
     * on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView description;
        public CircleImageView avatar;
        public ImageView adminFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.description);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar_view);
            adminFlag = (ImageView) itemView.findViewById(R.id.admin_flag);
        }
    }

}
