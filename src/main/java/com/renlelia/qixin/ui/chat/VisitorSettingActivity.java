package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

/**
 * Settings of a visitor chat (chat type 1024), opened from ChatActivity with the visitor jid in
 * "participant". It shows who the visitor is, can clear the draft, and can delete the session the
 * same way PersonalChatSettingActivity does (ChatActivity gets "delete_session").
 */
public class VisitorSettingActivity extends JeActivity {
    private String participant;
    private TextView nameText;
    private Button clearDraftButton;
    private Button deleteSessionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_setting);
        participant = getIntent().getStringExtra("participant");
        if (participant == null) {
            finish();
            return;
        }
        setupContent();
        loadData();
        initData();
    }

    @Override
    protected void setupContent() {
        nameText = findView(R.id.visitor_name);
        clearDraftButton = findView(R.id.btn_clear_draft);
        deleteSessionButton = findView(R.id.btn_del_session);
    }

    @Override
    protected void loadData() {
        String name = VcardHelper.getInstance(this).getNickName(participant);
        nameText.setText(name == null || name.length() == 0 ? participant : name);
    }

    @Override
    protected void initData() {
        clearDraftButton.setOnClickListener(this);
        deleteSessionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_draft:
                PreferenceStore.setDraftText(this, participant, "");
                finish();
                break;
            case R.id.btn_del_session:
                Intent deleteIntent = new Intent(this, ChatActivity.class);
                deleteIntent.putExtra("delete_session", true);
                startActivity(deleteIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
