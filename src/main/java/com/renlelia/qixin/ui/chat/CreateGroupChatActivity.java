package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chat member picker. With MENTION_MEMBER_ACTION it lists the members of "conference_jid"
 * and hands "@name " of the chosen one to ChatActivity, which appends it to the input ("remind"
 * extra, as the room member list does). A long press on an avatar passes that member in
 * "mention_jid", which is mentioned at once without showing the list.
 */
public class CreateGroupChatActivity extends JeActivity implements AdapterView.OnItemClickListener {
    public static final String MENTION_MEMBER_ACTION = "com.renlelia.qixin.action.MENTION_MEMBER";

    private String conferenceJid;
    private final List<String> memberJids = new ArrayList<String>();
    private final List<String> memberNames = new ArrayList<String>();
    private ListView memberList;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!MENTION_MEMBER_ACTION.equals(intent.getAction())) {
            finish();
            return;
        }
        conferenceJid = intent.getStringExtra("conference_jid");
        String mentionJid = intent.getStringExtra("mention_jid");
        if (!TextUtils.isEmpty(mentionJid)) {
            mention(mentionJid);
            return;
        }
        setContentView(R.layout.activity_create_group_chat);
        setupContent();
        loadData();
        initData();
    }

    @Override
    protected void setupContent() {
        titleText = findView(R.id.mention_title);
        memberList = findView(R.id.member_list);
        titleText.setText(R.string.mention_member_title);
    }

    @Override
    protected void loadData() {
        memberJids.clear();
        memberNames.clear();
        ChatRoom room = conferenceJid == null ? null
                : ChatRoomProvider.getInstance(this).getChatRoom(conferenceJid);
        if (room != null && room.getUsers() != null) {
            for (String jid : room.getUsers()) {
                memberJids.add(jid);
                memberNames.add(nameOf(jid));
            }
        }
        memberList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, memberNames));
    }

    @Override
    protected void initData() {
        memberList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mention(memberJids.get(position));
    }

    private String nameOf(String jid) {
        String name = ChatHelper.getContactName(this, StringUtils.parseBareAddress(jid));
        return TextUtils.isEmpty(name) ? StringUtils.parseName(jid) : name;
    }

    /** Returns to the chat with "@name " to append to its input, and closes the picker. */
    private void mention(String jid) {
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("remind", true);
        chatIntent.putExtra("name", "@" + nameOf(jid));
        startActivity(chatIntent);
        finish();
    }
}
