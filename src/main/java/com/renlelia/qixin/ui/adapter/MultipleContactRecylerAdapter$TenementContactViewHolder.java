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
import com.renlelia.qixin.model.session.entry.ContactListItem;
import com.renlelia.qixin.ui.OrgContactActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

/**
 * Row for a ContactListItem. It adds a new-message badge and, on tap, opens OrgContactActivity for
 * that item.
 */
public  class MultipleContactRecylerAdapter$TenementContactViewHolder extends MultipleContactRecylerAdapter$BaseContactViewHolder<ContactListItem> {
    public ImageView avatarView;
    public TextView nameView;
    public ImageView newMsgIcon;
    protected MultipleContactRecylerAdapter$TenementContactViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.avatarView);
        // new_msg_icon is only looked up by this holder; the other holders share the same layout
        // but leave it untouched.
        newMsgIcon = (ImageView) itemView.findViewById(R.id.new_msg_icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public static MultipleContactRecylerAdapter$TenementContactViewHolder create(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_muti_base, parent, false);
        ;
        return new MultipleContactRecylerAdapter$TenementContactViewHolder(view);
    }

    @Override
    public void recycle() {
        Glide.clear(avatarView);
        avatarView.setImageDrawable(null);
        this.setClickListener(null);
    }

    @Override
    public void bind(final ContactListItem item, int position) {
        final Context context = avatarView.getContext();

        GlideImageLoader.loadCircleImage(context, avatarView, item.getIcon(), item.getName());
        nameView.setText(item.getText());
        String extra = item.getExtra();
        // The badge shows only when extra is exactly "1" and is hidden otherwise. getExtra() must
        // not return null here.
        newMsgIcon.setVisibility(extra.equals("1")?View.VISIBLE:View.GONE);
        setClickListener(new OnTreeItemSelectListener() {
            @Override
            public void onItemSelect(ViewGroup parent, View view,int index, long id) {
                // The subtitle, text and description are sent as the id, name and superadmin
                // extras.
                String tenementId = item.getSubtitle();
                String tenementName = item.getText();
                String superAdmin = item.getDescription();
                Intent intent = new Intent(context, OrgContactActivity.class);
                intent.putExtra("tenement_id",tenementId);
                intent.putExtra("tenement_name",tenementName);
                intent.putExtra("tenement_superadmin",superAdmin);
                ActivityNavigator.startActivity((Activity)context, intent);
            }
        });
    }
}
