/*
 * Feeds a grid of group chat members. The constructor turns up to 15 member jids into Member
 * items, then appends pseudo-items whose jid is "add_btn", "delete_btn" or "other_btn". getView
 * draws real members with a nickname and avatar from VcardHelper, and draws pseudo-items as
 * pressable add or delete tiles or as invisible padding. Admin status and the invite flag come
 * from the ChatRoom fetched through the core service. Each cell's delete button gets a
 * MemberDeleteListener bound to its position.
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

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.Member;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class GroupMemberAdapter extends BaseAdapter {

    private static final String TAG = GroupMemberAdapter.class.getSimpleName();

    /**
     * Real members come first, then pseudo-items. getView and MemberDeleteListener both index this
     * list by position, so its order is the grid order.
     */
    List<Member> members = new ArrayList<Member>();
    Context context;
    ICoreService coreService;
    String roomJid;
    /**
     * isAdmin is true when the room admin equals the bare address of the logged-in user. Both
     * flags stay false if the room is null or a remote call throws.
     */
    boolean isAdmin;
    boolean inviteEnabled;

    private ChatRoom chatRoom;
    private IContactManager contactManager;

    /**
     * memberList must be non-null. Jids after the fifteenth are dropped, but the pseudo-items
     * added later can push the list past 15.
     */
    public GroupMemberAdapter(Context context, List<String> memberList, ICoreService coreService, String roomJid) {
        this.context = context;
        this.coreService = coreService;
        this.roomJid = roomJid;
        for (String jid : memberList) {
            if (members.size() < 15)// at most 15 members are listed
                members.add(new Member(jid));
        }

        try {
            contactManager = coreService.getContactManager();

            chatRoom = coreService.getChatRoomManager().getChatRoom(roomJid);
            if (chatRoom != null) {
                isAdmin = chatRoom.getAdmin().equals(StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser()));
                inviteEnabled = chatRoom.getMemberInviteFlag();
            } else {
                // Without a room only an add tile is appended here, and addActionButtons then adds
                // nothing because it needs a room.
                members.add(new Member("add_btn"));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs even after a RemoteException; if chatRoom was never set, it changes nothing.
        addActionButtons();
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return i;
    }

    public List<Member> getMembers() {
        // Returns the adapter's own list, so changes made through it show up in getView.
        return members;
    }

    /**
     * add some action fake buttons
     * return nothing
     */
    public void addActionButtons() {
        // Each call appends again and nothing here removes earlier pseudo-items, so a second call
        // adds a second set. The admin and invite state are refreshed from the room first.
        if (chatRoom != null) {
            try {
                inviteEnabled = chatRoom.getMemberInviteFlag();
                isAdmin = chatRoom.getAdmin().equals(StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser()));
                // An admin with more than one item gets add and delete tiles. An admin alone in
                // the list, or a non-admin when invites are open, gets only add. Anyone else gets
                // no tile.
                if (isAdmin && members.size() > 1) {
                    members.add(new Member("add_btn"));
                    members.add(new Member("delete_btn"));
                } else if (isAdmin || (!isAdmin && inviteEnabled)) {//群主或者开放群允许群主非群主拉人
                    members.add(new Member("add_btn"));
                }
                if (isAdmin) {//若群主已存在，则补上占位符
                    // Example: 6 members plus add and delete make 8 items, and 8 % 5 = 3, so 2
                    // fillers bring the total to 10. With 10 items the size is 5 and nothing is
                    // added.
                    int size = 5 - (members.size() % 5);//此处配置为一行5张照片
                    if (size < 5) {
                        for (int i = 0; i < size; i++) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        MemberViewHolder holder;
        // A recycled view keeps its holder in the tag. Each branch below must reset the visibility
        // and background it changes, because the view may have shown another item before.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.chat_member_item, null);
            holder = new MemberViewHolder(this);
            holder.name = (TextView) view.findViewById(R.id.member_name);
            holder.avatar = (ImageView) view.findViewById(R.id.member_avatar);
            holder.deleteButton = (ImageView) view.findViewById(R.id.member_del_btn);
            holder.statusImage = (ImageView) view.findViewById(R.id.status_image);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }
        if (members.get(i).getJid().equals("add_btn")) {
            holder.avatar.setImageDrawable(null);
            StateListDrawable backgroundDraw = new StateListDrawable();
            backgroundDraw.addState(new int[]{android.R.attr.state_pressed},
                    context.getResources().getDrawable(R.drawable.member_add_p));
            backgroundDraw.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.member_add_n));
            // setBackground exists only from Jelly Bean on, hence the version check and the older
            // call.
            if (VersionUtils.hasJellyBean()) {
                holder.avatar.setBackground(backgroundDraw);
            } else
                holder.avatar.setBackgroundDrawable(backgroundDraw);
            holder.name.setVisibility(View.INVISIBLE);
            holder.statusImage.setVisibility(View.GONE);
        } else if (members.get(i).getJid().equals("delete_btn")) {
            holder.avatar.setImageDrawable(null);
            StateListDrawable backgroundDraw = new StateListDrawable();
            backgroundDraw.addState(new int[]{android.R.attr.state_pressed},
                    context.getResources().getDrawable(R.drawable.member_del_p));
            backgroundDraw.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.member_del_n));
            if (VersionUtils.hasJellyBean())
                holder.avatar.setBackground(backgroundDraw);
            else
                holder.avatar.setBackgroundDrawable(backgroundDraw);
            holder.name.setVisibility(View.INVISIBLE);
            holder.statusImage.setVisibility(View.GONE);
        } else if (members.get(i).getJid().equals("other_btn")) {
            holder.avatar.setImageDrawable(null);
            StateListDrawable backgroundDraw = new StateListDrawable();
            backgroundDraw.addState(new int[]{android.R.attr.state_pressed},
                    context.getResources().getDrawable(R.drawable.member_add_p));
            backgroundDraw.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.member_add_n));
            if (VersionUtils.hasJellyBean())
                holder.avatar.setBackground(backgroundDraw);
            else
                holder.avatar.setBackgroundDrawable(backgroundDraw);
            holder.name.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.statusImage.setVisibility(View.GONE);
        } else {
            // Only rooms whose jid contains "jeconference" show the status image, and only on the
            // row whose full jid equals the room admin.
            if (roomJid.contains("jeconference")) {
                boolean isInstantRoomAdmin = chatRoom != null && members.get(i).getJid().equals(chatRoom.getAdmin());
                holder.statusImage.setVisibility(isInstantRoomAdmin ? View.VISIBLE : View.GONE);
            }

            // The nickname is looked up by bare address but the avatar URL by full jid. An empty
            // nickname shows unknown_name, and that shown text also seeds the placeholder avatar.
            String name = VcardHelper.getInstance(context).getNickName(StringUtils.parseBareAddress(members.get(i).getJid()));
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(TextUtils.isEmpty(name) ? context.getResources().getString(R.string.unknown_name) : name);

            // Clears any tile background left over from a recycled pseudo-item view.
            holder.avatar.setBackgroundDrawable(null);
            Drawable avatarDrawable = AvatarUtils.getAvatarDrawable(context,
                    members.get(i).getJid(), holder.name.getText().toString());
            String avatarUrl = VcardHelper.getInstance(context).getAvatarUrl(members.get(i).getJid());
            GlideImageLoader.loadCircleImage(context, holder.avatar, avatarDrawable, avatarUrl);
        }
        // In delete mode, tiles are hidden and real members show both avatar and delete button.
        // Outside delete mode, every item except other_btn shows its avatar with the delete button
        // hidden, and other_btn shows neither.
        if (members.get(i).isShowDelBtn && (members.get(i).getJid().equals("add_btn") ||
                members.get(i).getJid().equals("delete_btn") || members.get(i).getJid().equals("other_btn"))) {
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else if (members.get(i).isShowDelBtn) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (!members.get(i).isShowDelBtn && !members.get(i).getJid().equals("other_btn")) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else if (!members.get(i).isShowDelBtn) {
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        // A new listener per bind captures the current position, so a recycled view acts on the
        // item it now shows.
        holder.deleteButton.setOnClickListener(new MemberDeleteListener(this, i));
        return view;
    }
}
