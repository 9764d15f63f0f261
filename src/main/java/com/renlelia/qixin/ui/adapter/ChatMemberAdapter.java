/*
 * Backs a set of chat room member cells. It turns a list of jids into Member rows, capped at 15,
 * then appends sentinel tiles named add_btn, delete_btn and other_btn, which getView draws as
 * buttons or blank fillers instead of people. The room's admin jid and member-invite flag come
 * from the ChatRoom fetched through the remote core service, and they decide which tiles are
 * appended. setShowDelBtn sets a per-row flag that getView uses to show delete badges, and tapping
 * a badge passes that row's jid to the hosting ChatRoomSettingActivity. refreshMembers rebuilds
 * the rows and tiles from a new jid list.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.Member;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.chat.ChatRoomSettingActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 群聊成员adapter
 */
public class ChatMemberAdapter extends BaseAdapter {
	private static final String TAG = ChatMemberAdapter.class.getSimpleName();

	Context context;
	ICoreService coreService;
	String chatRoomJid;

	/**
	 * Real members come first, then the sentinel tiles; getCount, getItem and getView all index
	 * into this one list.
	 */
	List<Member> members = new ArrayList<Member>();

	private IContactManager contactManager;
	private ChatRoom chatRoom;
	boolean isAdmin;
	boolean inviteAllowed;

	/**
	 * Copy of the per-row isShowDelBtn value last applied by setShowDelBtn, returned by
	 * getShowDelBtn.
	 */
	public boolean showDelBtn;

	public ChatMemberAdapter(Context context, List<String> tempMembers, ICoreService remoteCoreService, String chatRoomJid) {
		super();
		this.context = context;
		this.coreService = remoteCoreService;
		this.chatRoomJid = chatRoomJid;

		// Only the first 15 jids become rows and later ones are dropped, so a 20-member room shows
		// 15 people plus tiles.
		for (String jid : tempMembers) {
			if (members.size() < 15) {
				members.add(new Member(jid));
			}
		}

		// If a remote call throws, isAdmin and inviteAllowed stay false and chatRoom may stay
		// null, in which case addPlaceholderButtons appends nothing.
		try {
			contactManager = coreService.getContactManager();
			this.chatRoom = this.coreService.getChatRoomManager().getChatRoom(this.chatRoomJid);
			if (chatRoom != null) {
				if (!TextUtils.isEmpty(chatRoom.getAdmin())) {
					// The user counts as admin when the room's admin jid equals the bare address
					// of the logged-in XMPP user, so a resource suffix on the full jid does not
					// affect the match.
					isAdmin = chatRoom.getAdmin().equals(StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser())) ? true : false;
				} else {
					isAdmin = false;
				}
				inviteAllowed = chatRoom.getMemberInviteFlag();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		addPlaceholderButtons();
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setShowDelBtn(boolean showDelBtn) {
		for (Member member : members) {
			member.isShowDelBtn = showDelBtn;
			this.showDelBtn = showDelBtn;
		}
	}

	public boolean getShowDelBtn() {
		return showDelBtn;
	}

	public void setChatRoom(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}

	/**
	 * New Member objects replace the old ones, so flags set earlier by setShowDelBtn are not
	 * carried over. Clearing first matters because addPlaceholderButtons only appends.
	 */
	public void refreshMembers(List<String> tempMembers) {
		members.clear();
		for (String jid : tempMembers) {
			if (members.size() < 15) {
				members.add(new Member(jid));
			}
		}

		// With no ChatRoom, addPlaceholderButtons does nothing, so this is the only tile added.
		if (chatRoom == null) {
			members.add(new Member("add_btn"));
		}

		addPlaceholderButtons();

		notifyDataSetChanged();
	}

	public List<Member> getMembers() {
		return members;
	}

	/**
	 * Each call appends tiles without removing earlier ones, so callers rebuild the list first. It
	 * also re-reads inviteAllowed and isAdmin from chatRoom.
	 */
	public void addPlaceholderButtons() {
		if (chatRoom != null) {
			try {
				inviteAllowed = chatRoom.getMemberInviteFlag();
				if (!TextUtils.isEmpty(chatRoom.getAdmin())) {
					isAdmin = chatRoom.getAdmin().equals(StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser())) ? true : false;
				} else {
					isAdmin = false;
				}
				// An admin with more than one row gets add and delete tiles. An admin with one row
				// or none, or a non-admin whose room allows member invites, gets only an add tile.
				// Anyone else gets no tile.
				if (isAdmin && members.size() > 1) {
					members.add(new Member("add_btn"));
					members.add(new Member("delete_btn"));
				} else if (isAdmin || (!isAdmin && inviteAllowed)) {
					members.add(new Member("add_btn"));
				}

				if (isAdmin) {
					// Admins get other_btn fillers up to the next multiple of 5. Example: 4
					// members plus add and delete make 6, so count = 5 - 6 % 5 = 4 and the total
					// becomes 10. With 3 members the total is already 5, count is 5, and nothing
					// is added.
					int count = 5 - members.size() % 5;
					if (count < 5) {
						for (int i = 0; i < count; i++) {
							members.add(new Member("other_btn"));
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.chat_member_item, null);
			holder = new ViewHolder(this);
			holder.memberName = (TextView) view.findViewById(R.id.member_name);
			holder.memberAvatar = (ImageView) view.findViewById(R.id.member_avatar);
			holder.memberDelBtn = (ImageView) view.findViewById(R.id.member_del_btn);
			holder.statusImage = (ImageView) view.findViewById(R.id.status_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Rows are told apart by their sentinel jid strings. The add tile uses a pressed/normal
		// StateListDrawable as the avatar background and hides the name and the status badge.
		if (members.get(i).getJid().equals("add_btn")) {
			holder.memberAvatar.setImageDrawable(null);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.member_add_p));
			stateListDrawable.addState(new int[] {}, context.getResources().getDrawable(R.drawable.member_add_n));

			// setBackground exists only from Jelly Bean on, so older platforms take the deprecated
			// setBackgroundDrawable path.
			if (VersionUtils.hasJellyBean()) {
				holder.memberAvatar.setBackground(stateListDrawable);
			} else {
				holder.memberAvatar.setBackgroundDrawable(stateListDrawable);
			}

			holder.memberName.setVisibility(View.INVISIBLE); 
			holder.statusImage.setVisibility(View.GONE);
		} else if (members.get(i).getJid().equals("delete_btn")) {
			holder.memberAvatar.setImageDrawable(null);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.member_del_p));
			stateListDrawable.addState(new int[] {}, context.getResources().getDrawable(R.drawable.member_del_n));

			if (VersionUtils.hasJellyBean()) {
				holder.memberAvatar.setBackground(stateListDrawable);
			} else {
				holder.memberAvatar.setBackgroundDrawable(stateListDrawable);
			}

			holder.memberName.setVisibility(View.INVISIBLE); 
			holder.statusImage.setVisibility(View.GONE);
		} else if (members.get(i).getJid().equals("other_btn")) {
			holder.memberAvatar.setImageDrawable(null); 
			holder.memberName.setVisibility(View.INVISIBLE); 

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.member_add_p));
			stateListDrawable.addState(new int[] {}, context.getResources().getDrawable(R.drawable.member_add_n));

			if (VersionUtils.hasJellyBean()) {
				holder.memberAvatar.setBackground(stateListDrawable);
			} else {
				holder.memberAvatar.setBackgroundDrawable(stateListDrawable);
			}
			
			holder.memberAvatar.setVisibility(View.INVISIBLE); 
			holder.statusImage.setVisibility(View.GONE);
		} else {
			// The admin badge is only handled for rooms whose jid contains "jeconference". It is
			// hidden while chatRoom is null.
			if (chatRoomJid.contains("jeconference")) {
				if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getAdmin())) {
					boolean isChatRoomAdmin = members.get(i).getJid().equals(chatRoom.getAdmin()) ? true : false;
					holder.statusImage.setVisibility(isChatRoomAdmin ? View.VISIBLE : View.GONE);
				} else {
					holder.statusImage.setVisibility(View.GONE);
				}
			}
			// The nickname is looked up by bare jid. An empty result shows the unknown_name
			// string, and that displayed text also feeds the default avatar.
			String nickname = VcardHelper.getInstance(context).getNickName(StringUtils.parseBareAddress(members.get(i).getJid()));

			holder.memberName.setVisibility(View.VISIBLE); 
			holder.memberName.setText(TextUtils.isEmpty(nickname) ? context.getResources().getString(R.string.unknown_name) : nickname);

			Drawable defalutAvatar = AvatarUtils.getAvatarDrawable(context, members.get(i).getJid(), holder.memberName.getText().toString());
			String imgUri = VcardHelper.getInstance(context).getAvatarUrl(members.get(i).getJid());
			// Clears any tile background left on a recycled view before Glide loads the circular
			// avatar, using AvatarUtils' drawable as the default image.
			holder.memberAvatar.setBackgroundResource(0);
			GlideImageLoader.loadCircleImage(context, holder.memberAvatar, defalutAvatar, imgUri);
		}

		// This visibility pass overrides the branches above. In delete mode, tiles are hidden and
		// real members show both avatar and delete badge. Otherwise every row except other_btn
		// shows its avatar and no badge.
		if (members.get(i).isShowDelBtn && (members.get(i).getJid().equals("add_btn") || members.get(i).getJid().equals("delete_btn") || members.get(i).getJid().equals("other_btn"))) {
			holder.memberAvatar.setVisibility(View.INVISIBLE); 
			holder.memberDelBtn.setVisibility(View.INVISIBLE);
		} else if (members.get(i).isShowDelBtn) {
			holder.memberAvatar.setVisibility(View.VISIBLE); 
			holder.memberDelBtn.setVisibility(View.VISIBLE);
		} else if (!members.get(i).isShowDelBtn && !members.get(i).getJid().equals("other_btn")) {
			holder.memberAvatar.setVisibility(View.VISIBLE); 
			holder.memberDelBtn.setVisibility(View.INVISIBLE);
		} else if (!members.get(i).isShowDelBtn) {
			holder.memberAvatar.setVisibility(View.INVISIBLE); 
			holder.memberDelBtn.setVisibility(View.INVISIBLE);
		}

		// A new listener is set on each bind so that it captures the current position i, which
		// must still point at the same member when clicked. The context must be a
		// ChatRoomSettingActivity, because the click casts it to call deleteMember.
		holder.memberDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Deleting the logged-in user is refused with a toast. If the remote lookup
					// throws, the check is skipped and deletion goes ahead.
					if (members.get(i).getJid().equals(StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser()))) {
						CustomToast.makeCustomText(context, context.getResources().getString(R.string.not_allow_delete_admin), Toast.LENGTH_SHORT).show(); 
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				((ChatRoomSettingActivity) context).deleteMember(members.get(i).getJid());
			}
		});
		return view;
	}
}
