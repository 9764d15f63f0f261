package com.renlelia.qixin.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.model.session.entry.GroupListItem;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

/**
 * Row for a GroupListItem. A tap opens OfficeVcardActivity with the item's subtitle sent as "jid".
 */
public  class MultipleContactRecylerAdapter$FriendContactViewHolder extends MultipleContactRecylerAdapter$BaseContactViewHolder<GroupListItem> {
    public ImageView avatarView;
    public TextView nameView;

    protected MultipleContactRecylerAdapter$FriendContactViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public static MultipleContactRecylerAdapter$FriendContactViewHolder create(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_muti_base, parent, false);
        return new MultipleContactRecylerAdapter$FriendContactViewHolder(view);
    }

    @Override
    public void recycle() {
        // The pending Glide request is cancelled before the drawable is cleared. Otherwise a late
        // load could land on the reused view.
        Glide.clear(avatarView);
        avatarView.setImageDrawable(null);
        this.setClickListener((OnTreeItemSelectListener)null);
    }

    @Override
    public void bind(final GroupListItem item, int position) {
        // This is the view's context. The click handler casts it to Activity, so the list must be
        // hosted directly in an Activity.
        final Context context = avatarView.getContext();
        GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
        nameView.setText(item.getText());
        // The listener captures the item bound now; the next bind or recycle replaces it.
        setClickListener(new OnTreeItemSelectListener() {
            @Override
            public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                String jid = item.getSubtitle();
                Intent intent = new Intent(context,OfficeVcardActivity.class);
                intent.putExtra("jid", jid);
                ((Activity)context).startActivity(intent);
            }
        });
    }
}
