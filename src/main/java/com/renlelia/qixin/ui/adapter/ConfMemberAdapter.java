/*
 * Shows conference members from a caller-owned list as tiles, all built in getView. Entries whose
 * jid is "add_btn" or "del_btn" are drawn as add and delete buttons with pressed-state backgrounds
 * and no text. Every other entry is drawn as a member with an avatar, a name and a call-type
 * label. The showDelete flag, set from outside through setShowDelete, decides whether members
 * other than the first show a delete icon. Clicking that icon asks the owning ConfConfirmFragment
 * to remove that position.
 */
package com.renlelia.qixin.ui.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.conference.ConfConfirmFragment;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.util.List;

public class ConfMemberAdapter extends BaseAdapter{
	private String TAG = ConfMemberAdapter.class.getSimpleName();
	private List<ConfMemberInfo> members;
	private ICoreService coreService;
	ConfConfirmFragment fragment;
	/**
	 * Holds the name of the last member bound; it is only read within the same getView call that
	 * set it.
	 */
	private String currentName = "";
	private boolean showDelete = false;
	
	public ConfMemberAdapter(ConfConfirmFragment fragment,
			List<ConfMemberInfo> members, ICoreService coreService) {
		this.fragment = fragment;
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
		// Ids come from the member's hashCode, so two members with equal hashes share an id.
		return members.get(position).hashCode();
	}
	
	public void setShowDelete(boolean show){
		showDelete = show;
	}
	
	public boolean getShowDelete(){
		return showDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ConfMemberInfo info = (ConfMemberInfo) this.getItem(position);
		ConfMemberViewHolder holder;
		if(convertView == null){
			holder = new ConfMemberViewHolder(this);
			// Rows are inflated through the fragment's activity, so the fragment must be attached
			// when the list is drawn.
			convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.conf_member_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.conf_ctrl_avatar_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.conf_ctrl_name_text);
			holder.phoneText = (TextView)convertView.findViewById(R.id.conf_ctrl_phone_text);
			holder.statusText = (TextView)convertView.findViewById(R.id.conf_ctrl_status);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.member_del_btn);
			convertView.setTag(holder);
		}else{
			holder = (ConfMemberViewHolder) convertView.getTag();
		}

		// These resets run on every bind so a recycled tile does not keep border or text colours
		// from another entry.
		holder.avatar.setBorderColor(fragment.getResources().getColor(R.color.white_transparent_all));
		holder.avatar.setBorderWidth(0);
		holder.nameText.setTextColor(fragment.getResources().getColor(R.color.black));
		holder.phoneText.setTextColor(fragment.getResources().getColor(R.color.black));

		if(members.get(position).getJid().equals("add_btn")){
			holder.avatar.setImageDrawable(null);
			StateListDrawable addBackground = new StateListDrawable();
			// The pressed state is added before the empty state set because a StateListDrawable
			// uses the first matching entry, and the empty set matches every state.
			addBackground.addState(new int[]{android.R.attr.state_pressed}, fragment.getResources().getDrawable(R.drawable.member_add02_p));
			addBackground.addState(new int[]{},fragment.getResources().getDrawable(R.drawable.member_add02_n));
			// setBackground is used where VersionUtils.hasJellyBean() is true, and the older
			// setBackgroundDrawable otherwise.
			if(VersionUtils.hasJellyBean()){
				holder.avatar.setBackground(addBackground);
			}else{
				holder.avatar.setBackgroundDrawable(addBackground);
			}
			holder.nameText.setVisibility(View.INVISIBLE);
			holder.phoneText.setVisibility(View.INVISIBLE);
			holder.avatar.setCharacterview(false);
			holder.avatar.setBorderWidth(0);
			holder.statusText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		} else if(members.get(position).getJid().equals("del_btn")) {
			holder.avatar.setImageDrawable(null);
			StateListDrawable deleteBackground = new StateListDrawable();
			deleteBackground.addState(new int[]{android.R.attr.state_pressed}, fragment.getResources().getDrawable(R.drawable.member_del02_p));
			deleteBackground.addState(new int[]{},fragment.getResources().getDrawable(R.drawable.member_del02_n));
			if(VersionUtils.hasJellyBean()){
				holder.avatar.setBackground(deleteBackground);
			}else{
				holder.avatar.setBackgroundDrawable(deleteBackground);
			}
			holder.nameText.setVisibility(View.INVISIBLE);
			holder.phoneText.setVisibility(View.INVISIBLE);
			holder.avatar.setCharacterview(false);
			holder.avatar.setBorderWidth(0);
			holder.statusText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.avatar.setBackgroundResource(R.drawable.transparent_drawable);
			holder.avatar.setBorderWidth(0);
			
			// Position 0 never gets a delete icon, even when showDelete is on.
			if(position != 0 && showDelete) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			// A new listener is set on each bind so a click removes the position this tile is
			// bound to now, not one from an earlier binding.
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragment.removeMember2(position);
				}
			});
			
			//set avatar
			String iconUrl = VcardHelper.getInstance(fragment.getActivity()).getAvatarUrl(info.getJid());
			// The fallback avatar is built from the jid and the name, or from the phone number
			// when the name is empty, and is passed to Glide together with the vcard's avatar URL.
			Drawable defaultDrawable = AvatarUtils.getAvatarDrawable(fragment.getActivity(), info.getJid(), TextUtils.isEmpty(info.getName()) ? info.getPhone().getPhoneNum() : info.getName());
			GlideImageLoader.loadImage(fragment.getActivity(), holder.avatar, defaultDrawable,iconUrl);
			
			// The label reads qixin_conf when the phone number equals the member's sip value,
			// gsm_conf when a different sip value exists, and qixin_conf again when there is no
			// sip but the number equals the vcard's work pager; otherwise the label is hidden.
			if(!TextUtils.isEmpty(info.getSip()) && info.getPhone().getPhoneNum().equals(info.getSip())){
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneText.setText(fragment.getResources().getString(R.string.qixin_conf));
			} else if(!TextUtils.isEmpty(info.getSip())){
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneText.setText(fragment.getResources().getString(R.string.gsm_conf));
			}else if (TextUtils.isEmpty(info.getSip()) && info.getPhone().getPhoneNum().equals(VcardHelper.getInstance(fragment.getActivity()).getWorkPager(info.getJid()))) {
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneText.setText(fragment.getResources().getString(R.string.qixin_conf));
			}else{
				if(TextUtils.isEmpty(info.getSip())){
					holder.phoneText.setVisibility(View.INVISIBLE);
					holder.phoneText.setText(fragment.getResources().getString(R.string.gsm_conf));
				}
				else {
					holder.phoneText.setVisibility(View.VISIBLE);
					holder.phoneText.setText(fragment.getResources().getString(R.string.gsm_conf));
				}
				
			}
			
			currentName = info.getName();
			holder.nameText.setVisibility(View.VISIBLE);
			// Members without a name, or named with the stranger string, show their phone number
			// as the name and hide the label, so the number is not shown twice.
			if(TextUtils.isEmpty(info.getName())||currentName.equals(fragment.getResources().getString(R.string.stranger))){
				holder.nameText.setText(info.getPhone().getPhoneNum());
				holder.phoneText.setVisibility(View.INVISIBLE);
			}
			else{
				holder.nameText.setText(currentName);
			}
		}
		
		return convertView;
	}
}
