package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.model.session.entry.SectionListItem;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

 /**
  * Row for a SectionListItem. A tap opens a chat with it.
  */
 public class MultipleContactRecylerAdapter$PublicAccountContactViewHolder extends MultipleContactRecylerAdapter$BaseContactViewHolder<SectionListItem> {
    public ImageView avatarView;
    public TextView nameView;

    public MultipleContactRecylerAdapter$PublicAccountContactViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public static MultipleContactRecylerAdapter$PublicAccountContactViewHolder create(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_muti_base, parent, false);
        return new MultipleContactRecylerAdapter$PublicAccountContactViewHolder(view);
    }

    @Override
    public void recycle() {
        // Cancels any pending image load before clearing, so a recycled row does not show a
        // previous item's avatar.
        Glide.clear(avatarView);
        avatarView.setImageDrawable(null);
        this.setClickListener((OnTreeItemSelectListener)null);
    }

    @Override
    public void bind(final SectionListItem item, int position) {
        final Context context = avatarView.getContext();

        GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
        nameView.setText(item.getText());
        // The subtitle is used as the chat jid and the text as the chat name. The item bound here
        // is captured until the next bind.
        setClickListener(new OnTreeItemSelectListener() {
            @Override
            public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                String jid = item.getSubtitle();
                String name = item.getText();
                ChatHelper.startChatActivity(context, ChatActivity.class,jid,name, 4);
            }
        });
    }

}
