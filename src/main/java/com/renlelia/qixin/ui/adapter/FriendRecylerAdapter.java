/*
 * Binds contact rows from a database cursor into a RecyclerView. Each row shows a display name and
 * a character avatar, hides its new-message icon, and carries its jid as the row's tag. The
 * cursor-adapter base calls bindView and onCreateViewHolder, which hand off to bindContactItem and
 * inflateViewHolder.
 */
package com.renlelia.qixin.ui.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.xyjt.R;
import android.widget.ImageView;
import android.widget.TextView;
import com.renlelia.qixin.ui.widget.CircleImageView;

public class FriendRecylerAdapter extends RecyclerViewCursorAdapter {

    private static final String TAG = FriendRecylerAdapter.class.getSimpleName();

    protected FriendRecylerAdapter(){
        super(null,null);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindContactItem((ViewHolder)holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindContactItem(ViewHolder holder, Cursor cursor) {
        // Prefers the name column; when it is null or empty, the workCell column is shown instead,
        // and that same value feeds the avatar's title text.
        String name = cursor.getString(cursor.getColumnIndex("name"));
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(cursor.getColumnIndex("workCell"));
        }

        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        holder.nameView.setText(name);
        // The new-message icon is hidden on every bind, so a recycled row never shows one left
        // over from its previous contact.
        holder.newMsgIcon.setVisibility(View.GONE);


        holder.avatarView.setBackgroundColor(jid);
        holder.avatarView.setCharacterview(true);
        holder.avatarView.setTitleText(name);
        // the avatar id is read but not used
        cursor.getString(cursor.getColumnIndex("avatarid"));
        // The jid tag lets the click handler registered on the next line tell which contact was
        // tapped, since the adapter itself is the listener for every row.
        holder.itemView.setTag(jid);
        holder.itemView.setOnClickListener(this);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CircleImageView avatarView;
        public ImageView newMsgIcon;

        public ViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            avatarView = (CircleImageView) v.findViewById(R.id.avatarView);
            newMsgIcon = (ImageView) v.findViewById(R.id.new_msg_icon);
        }
    }
}
