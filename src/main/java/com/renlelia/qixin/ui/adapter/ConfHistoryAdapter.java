/*
 * Shows the members of past conferences as one avatar and one name per row. getView reuses a
 * ConfHistoryViewHolder kept in the row's tag. Placeholder rows whose jid is "add_btn" or
 * "del_btn" only get a transparent background. Every other row shows the member's name and an
 * avatar; the phone number replaces the name when the name is empty or equals the stranger string.
 */
package com.renlelia.qixin.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.List;

public class ConfHistoryAdapter extends BaseAdapter{
    private String tag = ConfHistoryAdapter.class.getSimpleName();

    private ConfOperationActivity activity;
    private ICoreService coreService;
    private String currentName = "";
    private List<ConfMemberInfo> members;

    public ConfHistoryAdapter(ConfOperationActivity activity, List<ConfMemberInfo> members, ICoreService coreService) {
        this.activity = activity;
        this.members = members;
        this.coreService = coreService;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return members.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfHistoryViewHolder holder = null;
        final ConfMemberInfo info = members.get(position);

        if (convertView == null) {
            holder = new ConfHistoryViewHolder(this);
            convertView = activity.getLayoutInflater().inflate(R.layout.conf_history_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.conf_ctrl_avatar_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.conf_ctrl_name_text);
            convertView.setTag(holder);
        } else {
            holder = (ConfHistoryViewHolder) convertView.getTag();
        }

        if (!info.getJid().equals("add_btn") && !info.getJid().equals("del_btn")) {
            currentName = info.getName();

            if (TextUtils.isEmpty(currentName) || currentName.equals(activity.getResources().getString(R.string.stranger))) {
                holder.nameText.setText(info.getPhone().getPhoneNum());
            } else {
                holder.nameText.setText(currentName);
            }

            // A jid known to VcardHelper gets its avatar URL loaded. Otherwise a jid is looked up
            // from the phone number, matched against pager or cell, and used only to build the
            // fallback drawable, and no URL is passed to the loader. In both cases the drawable
            // uses the name text set above, so that text must be set first.
            if (!TextUtils.isEmpty(info.getJid()) && VcardHelper.getInstance(activity).hasJid(info.getJid())) {
                final Drawable errDrawable = AvatarUtils.getAvatarDrawable(activity, info.getJid(), holder.nameText.getText().toString());
                final String url = VcardHelper.getInstance(activity).getAvatarUrl(info.getJid());
                GlideImageLoader.loadImage(activity, holder.avatar, errDrawable, url);
            } else {
                String jid = VcardHelper.getInstance(activity).getJidByPagerOrCell(info.getPhone().getPhoneNum());

                final Drawable errDrawable = AvatarUtils.getAvatarDrawable(activity, jid, holder.nameText.getText().toString());
                GlideImageLoader.loadImage(activity, holder.avatar, errDrawable, null);
            }
        } else {
            // Placeholder rows get only the transparent background; their name text and avatar
            // image are not touched here.
            holder.avatar.setBackgroundResource(R.drawable.transparent_drawable);
        }

        return convertView;
    }
}
