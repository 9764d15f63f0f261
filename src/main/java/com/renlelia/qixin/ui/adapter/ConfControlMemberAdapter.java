/*
 * Binds conference members to the rows of a list view on a conference control screen. getView
 * fills each row through a ConfMemberViewHolder2 kept in the row's tag. A member whose jid is
 * "add_btn" is drawn as an add button. Every other member gets a coloured border, a status line
 * chosen from its phone status and refined by its error code, a phone label and a name, and a
 * speak or mute icon once its phone status is 3. The member list is held by reference and is
 * replaced by setMembers or trimmed by removeDelButton; neither call notifies the list view, so
 * the caller has to.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.conference.ConfControlFragment;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class ConfControlMemberAdapter extends BaseAdapter {
    private String tag = ConfControlMemberAdapter.class.getSimpleName();

    private List<ConfMemberInfo> members;
    private ICoreService coreService;
    private ConfControlFragment fragment;

    private int index = -1;
    private int mode = -1;
    private String currentName = "";
    private boolean editable = false;
    private String selfJid;

    /**
     * Application resources, resolved once in the constructor from the fragment's activity, so the
     * fragment must be attached to an activity when the adapter is built.
     */
    private Resources resources;

    public ConfControlMemberAdapter(ConfControlFragment fragment, List<ConfMemberInfo> members, ICoreService coreService, int mode, String selfJid) {
        this.fragment = fragment;
        this.members = members;
        this.coreService = coreService;
        resources = fragment.getActivity().getApplication()
                .getResources();
        this.selfJid = selfJid;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    /**
     * The row id is the member's hashCode, so ids are only as distinct as ConfMemberInfo.hashCode
     * makes them.
     */
    @Override
    public long getItemId(int position) {
        return members.get(position).hashCode();
    }

    /**
     * Replaces only the list reference; the view shows the new list once the caller calls
     * notifyDataSetChanged.
     */
    public void setMembers(List<ConfMemberInfo> members) {
        this.members = members;
    }

    /**
     * Iterates over a copy so entries can be removed from the live list without a
     * ConcurrentModificationException. Every entry whose jid is "del_btn" is removed, and a list
     * with no such entry is left unchanged.
     */
    public void removeDelButton() {
        for (ConfMemberInfo memberInfo : new ArrayList<ConfMemberInfo>(members)) {
            if (memberInfo.getJid().equals("del_btn")) {
                members.remove(memberInfo);
            }
        }
    }

    /**
     * Reuses convertView and its holder when one is given; otherwise it inflates conf_member_item
     * and caches its six child views in the tag. The row is then bound either as the add button or
     * as a member.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfMemberViewHolder2 holder = null;
        final ConfMemberInfo info = members.get(position);
        if (convertView == null) {
            holder = new ConfMemberViewHolder2();
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.conf_member_item, null);
            holder.avatar = (CircleImageView)convertView.findViewById(R.id.conf_ctrl_avatar_image);
            holder.nameText = (TextView)convertView.findViewById(R.id.conf_ctrl_name_text);
            holder.phoneText = (TextView)convertView.findViewById(R.id.conf_ctrl_phone_text);
            holder.statusText = (TextView) convertView.findViewById(R.id.conf_ctrl_status);
            holder.errorText = (TextView) convertView.findViewById(R.id.member_error_code);
            holder.speakButton = (ImageView) convertView.findViewById(R.id.speak_allow_btn);
            convertView.setTag(holder);
        } else {
            holder = (ConfMemberViewHolder2) convertView.getTag();
        }

        // A jid of "add_btn" marks a placeholder row rather than a real member: it shows only the
        // add icon, and every text and the speak icon are hidden.
        if (members.get(position).getJid().equals("add_btn")) {
            holder.avatar.setImageDrawable(null);

            // The pressed state is added before the empty state set because a StateListDrawable
            // uses the first entry that matches, and the empty set matches every state; in the
            // other order the pressed icon would never show.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    fragment.getResources().getDrawable(R.drawable.icon_newmet_add_p));
            drawable.addState(new int[]{}, fragment.getResources().getDrawable(R.drawable.icon_newmet_add_n));

            // From Jelly Bean on, the selector is set as the avatar's image; on older versions it
            // becomes the background instead.
            if (VersionUtils.hasJellyBean()){
                holder.avatar.setImageDrawable(drawable);
            }else{
                holder.avatar.setBackgroundDrawable(drawable);
            }

            holder.nameText.setVisibility(View.INVISIBLE);
            holder.phoneText.setVisibility(View.INVISIBLE);
            holder.speakButton.setVisibility(View.INVISIBLE);
            holder.avatar.setSelectorVisiability(false);
            holder.avatar.setCharacterview(false);
            holder.avatar.setBorderWidth(0);
            holder.statusText.setVisibility(View.GONE);
            holder.errorText.setVisibility(View.GONE);
        } else {
            // These resets undo what an add-button row sets, a zero border and the selector
            // drawable, when its view is recycled for a member row.
            holder.avatar.setBackgroundResource(R.drawable.transparent_drawable);
            holder.avatar.setBorderWidth(5);
            holder.avatar.setCharacterview(false);
            holder.avatar.setBackgroundColor(info.getJid());
            holder.avatar.setTitleText("");

            // The speak icon is chosen only for other members: role 0 gets the mute icon and any
            // other role gets the speak icon. On the user's own row the icon is left unchanged.
            if (!info.getJid().equals(selfJid)) {
                if (info.getRole() == 0) {
                    holder.speakButton.setBackgroundResource(R.drawable.icon_met_mute);
                } else {
                    holder.speakButton.setBackgroundResource(R.drawable.icon_met_speak);
                }
            }

            // The phone status picks the border colour and the status line. -1 and 6 show
            // conf_wait with a green border, 0 and 1 show conf_miss with a red border, and 2 shows
            // conf_calling with a green border. 3 hides the status line and the selector and shows
            // the speak icon with a black border. Any other status leaves these views as they
            // were.
            switch (info.getPhone().getStatus()) {
                case -1:
                case 6:
                    holder.avatar.setSelectorVisiability(true);
                    holder.speakButton.setVisibility(View.GONE);
                    holder.avatar.setBorderColor(resources.getColor(R.color.conf_calling_green));
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(resources.getString(R.string.conf_wait));
                    break;
                case 0:
                case 1:
                    holder.avatar.setSelectorVisiability(true);
                    holder.speakButton.setVisibility(View.GONE);
                    holder.avatar.setBorderColor(resources.getColor(R.color.conf_miss_red));
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(fragment.getResources().getString(R.string.conf_miss));
                    break;
                case 2:
                    holder.avatar.setSelectorVisiability(true);
                    holder.speakButton.setVisibility(View.GONE);
                    holder.avatar.setBorderColor(resources.getColor(R.color.conf_calling_green));
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(resources.getString(R.string.conf_calling));
                    break;
                case 3:
                    holder.avatar.setSelectorVisiability(false);
                    holder.avatar.setCharacterview(true);
                    holder.speakButton.setVisibility(View.VISIBLE);
                    holder.avatar.setBorderColor(resources.getColor(R.color.black));
                    holder.statusText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // For statuses 0 and 1 the error code overwrites the conf_miss text set above with a
            // specific string. For example, status 0 with code 2 ends with statusText showing
            // member_error_busy. errorText receives the same string but stays GONE, so the reason
            // appears on the status line. A code outside the listed cases keeps conf_miss.
            if (info.getPhone().getStatus() == 0) {
                holder.errorText.setVisibility(View.GONE);
                switch (info.getErrorCode()) {
                    case 0:
                        holder.errorText.setText(resources.getString(R.string.member_error_timeout));
                        holder.statusText.setText(resources.getString(R.string.member_error_timeout));
                        break;
                    case 1:
                        holder.errorText.setText(resources.getString(R.string.member_error_offline));
                        holder.statusText.setText(resources.getString(R.string.member_error_offline));
                        break;
                    case 2:
                        holder.errorText.setText(resources.getString(R.string.member_error_busy));
                        holder.statusText.setText(resources.getString(R.string.member_error_busy));
                        break;
                    case 3:
                        holder.errorText.setText(resources.getString(R.string.member_error_notexist));
                        holder.statusText.setText(resources.getString(R.string.member_error_notexist));
                        break;
                    case 4:
                        holder.errorText.setText(resources.getString(R.string.member_error_repeat));
                        holder.statusText.setText(resources.getString(R.string.member_error_repeat));
                        break;
                    case 5:
                        holder.errorText.setText(resources.getString(R.string.member_error_linebusty));
                        holder.statusText.setText(resources.getString(R.string.member_error_linebusty));
                        break;
                    case 6:
                        holder.errorText.setText(resources.getString(R.string.member_error_lackoftime));
                        holder.statusText.setText(resources.getString(R.string.member_error_lackoftime));
                        break;
                    case 7:
                        holder.errorText.setText(resources.getString(R.string.member_error_lackofcitytime));
                        holder.statusText.setText(resources.getString(R.string.member_error_lackofcitytime));
                        break;
                    case 8:
                        holder.errorText.setText(resources.getString(R.string.member_error_lackofinlandtime));
                        holder.statusText.setText(resources.getString(R.string.member_error_lackofinlandtime));
                        break;
                    case 9:
                        holder.errorText.setText(resources.getString(R.string.member_error_lackofinternationaltime));
                        holder.statusText.setText(resources.getString(R.string.member_error_lackofinternationaltime));
                        break;
                    case 10:
                        holder.errorText.setText(resources.getString(R.string.canceled));
                        holder.statusText.setText(resources.getString(R.string.canceled));
                        break;
                    case 11:
                        holder.errorText.setText(resources.getString(R.string.member_error_other));
                        holder.statusText.setText(resources.getString(R.string.member_error_other));
                        break;
                    default:
                        holder.errorText.setVisibility(View.GONE);
                        break;
                }

            } else if (info.getPhone().getStatus() == 1) {
                // Status 1 uses its own, shorter table: codes 0 to 4 map to their own strings,
                // with 2 and 3 sharing member_error_audio.
                holder.errorText.setVisibility(View.GONE);
                switch (info.getErrorCode()) {
                    case 0:
                        holder.errorText.setText(resources.getString(R.string.member_error_hanpup));
                        holder.statusText.setText(resources.getString(R.string.member_error_hanpup));
                        break;
                    case 1:
                        holder.errorText.setText(resources.getString(R.string.member_error_novoice));
                        holder.statusText.setText(resources.getString(R.string.member_error_novoice));
                        break;
                    case 2:
                    case 3:
                        holder.errorText.setText(resources.getString(R.string.member_error_audio));
                        holder.statusText.setText(resources.getString(R.string.member_error_audio));
                        break;
                    case 4:
                        holder.errorText.setText(resources.getString(R.string.conf_hanged));
                        holder.statusText.setText(resources.getString(R.string.conf_hanged));
                        break;
                    default:
                        holder.errorText.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.errorText.setVisibility(View.GONE);
            }

            // A phone number equal to the SIP address is labelled qixin_conf. So is a number equal
            // to the vCard work pager when there is no SIP address. Any other number gets
            // gsm_conf, which stays invisible when there is no SIP address and is visible when
            // there is one.
            if (!TextUtils.isEmpty(info.getSip()) && info.getPhone().getPhoneNum().equals(info.getSip())) {
                holder.phoneText.setVisibility(View.VISIBLE);
                holder.phoneText.setText(fragment.getResources().getString(R.string.qixin_conf));
            } else if (TextUtils.isEmpty(info.getSip()) && info.getPhone().getPhoneNum().equals(
                    VcardHelper.getInstance(fragment.getActivity()).getWorkPager(info.getJid()))) {
                holder.phoneText.setVisibility(View.VISIBLE);
                holder.phoneText.setText(fragment.getResources().getString(R.string.qixin_conf));
            } else if (TextUtils.isEmpty(info.getSip())) {
                holder.phoneText.setVisibility(View.INVISIBLE);
                holder.phoneText.setText(fragment.getResources().getString(R.string.gsm_conf));
            } else {
                holder.phoneText.setVisibility(View.VISIBLE);
                holder.phoneText.setText(fragment.getResources().getString(R.string.gsm_conf));
            }

            // currentName is a field used as scratch for the current row only; its value means
            // nothing between calls.
            currentName = info.getName();
            holder.nameText.setVisibility(View.VISIBLE);

            // An empty name or the "stranger" string falls back to the mobile number, or to the
            // phone number when there is no mobile, and this case hides the phone label.
            if (TextUtils.isEmpty(currentName) || currentName.equals(fragment.getResources().getString(R.string.stranger))) {
                holder.nameText.setText(TextUtils.isEmpty(info.getMobile()) ? info.getPhone().getPhoneNum() : info.getMobile());
                holder.phoneText.setVisibility(View.INVISIBLE);
            } else {
                holder.nameText.setText(currentName);
            }

            // The fallback drawable is built from the name text set just above, so this must stay
            // after the name is chosen. GlideImageLoader then loads the vCard avatar URL into the
            // avatar view, with errDrawable passed along.
            final String url = VcardHelper.getInstance(fragment.getActivity()).getAvatarUrl(info.getJid());
            final Drawable errDrawable = AvatarUtils.getAvatarDrawable(fragment.getActivity(), info.getJid(), holder.nameText.getText().toString());
            GlideImageLoader.loadImage(fragment.getActivity(), holder.avatar, errDrawable, url);
        }

        return convertView;
    }
}
