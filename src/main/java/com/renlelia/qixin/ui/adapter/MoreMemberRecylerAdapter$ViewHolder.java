package com.renlelia.qixin.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.xyjt.R;

/**
 * Looks up the row views once per inflated item. Each id must exist in
 * room_more_members_item_layout with the widget type cast here.
 */
public class MoreMemberRecylerAdapter$ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView headImage;
        public TextView nameText;
        public Button deleteButton;
        public TextView adminText;
        public TextView orgUnitText;

        public MoreMemberRecylerAdapter$ViewHolder(View itemView) {
            super(itemView);
            this.headImage = (CircleImageView) itemView.findViewById(R.id.room_more_members_item_head_image);
            this.nameText = (TextView) itemView.findViewById(R.id.room_more_members_item_name_text_view);
            this.deleteButton = (Button) itemView.findViewById(R.id.room_more_members_item_del_btn);
            this.adminText = (TextView) itemView.findViewById(R.id.room_more_members_item_admin_text);
            this.orgUnitText = (TextView) itemView.findViewById(R.id.room_more_members_org_unit);
        }
    }
