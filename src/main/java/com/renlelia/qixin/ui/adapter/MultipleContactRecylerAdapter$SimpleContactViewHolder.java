package com.renlelia.qixin.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.model.session.entry.AvatarListItem;
import com.renlelia.qixin.ui.PersonalContactActivity;
import com.renlelia.qixin.ui.chat.ChatRoomActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

 /**
  * Row for an AvatarListItem. A tap opens a screen chosen by the row's position in the model, not
  * by the item.
  */
 public  class MultipleContactRecylerAdapter$SimpleContactViewHolder extends MultipleContactRecylerAdapter$BaseContactViewHolder<AvatarListItem> {
    public ImageView avatarView;
    public TextView nameView;

    protected MultipleContactRecylerAdapter$SimpleContactViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public static MultipleContactRecylerAdapter$SimpleContactViewHolder create(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_muti_base, parent, false);
        ;
        return new MultipleContactRecylerAdapter$SimpleContactViewHolder(view);
    }

    @Override
    public void recycle() {
        Glide.clear(avatarView);
        avatarView.setImageDrawable(null);
        this.setClickListener((OnTreeItemSelectListener)null);
    }

    @Override
    public void bind(final AvatarListItem item, int position) {
        final Context context = avatarView.getContext();

        GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
        nameView.setText(item.getText());
        setClickListener(new OnTreeItemSelectListener() {
            @Override
            public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                // parent is the list passed from onClick, and this assumes its adapter is a
                // MultipleContactRecylerAdapter. index is the adapter position.
                MultipleContactRecylerAdapter adapter = (MultipleContactRecylerAdapter) ((RecyclerView)parent).getAdapter();

                // The local position is checked first. A position that matches neither check does
                // nothing.
                if (adapter.dataModel.isLocalPosition(index)) {
                    // The context must be an Activity.
                    ActivityNavigator.startActivity((Activity) context, ChatRoomActivity.class);
                } else if (adapter.dataModel.isCustomerServicePosition(index)) {
                    ActivityNavigator.startActivity((Activity) context, PersonalContactActivity.class);
                }
            }



        });
    }
}
