/*
 * Settings screen for a one-to-one chat. It binds to the core service, and once the service
 * references are available it builds the action bar, member grid and switches, registering this
 * activity as listener for each control. Switches pin the session and add the participant to top
 * contacts, and deleting messages goes through a confirmation dialog. Deleting the session,
 * pressing Back or tapping the back tab returns to ChatActivity with extras that ask it to reload
 * messages or delete the session. The inherited isChecked flag is kept false while switches are
 * set from code, so onCheckedChanged starts no top-contact task for those changes.
 */
package com.renlelia.qixin.ui.chat;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.JeChatActivity;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.Member;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ITopContactManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.FileManagementActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.ui.adapter.GroupMemberAdapter;
import com.renlelia.qixin.ui.dialog.ConfirmDialog2;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.switchbutton.SwitchButton;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PersonalChatSettingActivity extends JeChatActivity {

    final static String TAG = PersonalChatSettingActivity.class.getSimpleName();
    /**
     * Explicit component intent for the core service; it is built in the static block at the end
     * and used by bindService in onCreate.
     */
    private static final Intent SERVICE_INTENT;
    private LinearLayout menuCancelView;
    private LinearLayout menuConfirmView;
    private TextView chatSettingTitle;
    private TextView memberCountTitle;
    private TextView confirmText;
    private Dialog sessionDeleteDialog;
    private View exitSessionMenuView;

    private GridView memberGridView;
    private RelativeLayout fetchMessageLayout;

    private Button delMessageButton;
    private Button delSessionButton;

    private SwitchButton setTopSwitch;
    private SwitchButton addTopContactSwitch;

    /**
     * 查看与该会话有关联的文件的按钮
     */
    private View fileSentRecvedButton;
    private RelativeLayout fileSentRecvedLayout;
    @Override
    protected void initChatViews() {
        // Not used in this Activity
    }
    /**
     * Set to true after messages are deleted in onConfirm and passed back to ChatActivity as
     * reload_message whenever this screen returns to it.
     */
    boolean reloadMessage;
    int chatType;
    String participant;
    /**
     * initViews reads coreService without a null check, so it must be set before initViews is
     * called.
     */
    ICoreService coreService;
    IXmppConnection xmppConnection;
    IContactManager contactManager;
    ITopContactManager topContactManager;
    /**
     * Jids shown in the grid; it holds only the participant, and releaseResources clears it and
     * sets it to null, so it must not be used after onDestroy.
     */
    List<String> memberJids = new ArrayList<>();
    /**
     * Refreshed from the XMPP connection on each grid click before it is compared with the
     * participant.
     */
    String myJid = "";
    private final ServiceConnection serviceConnection = new PersonalChatServiceConnection(this);
    /**
     * Tracks whether bindService succeeded, so releaseResources unbinds only a connection that was
     * actually bound.
     */
    private boolean serviceBound = false;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called");
        // If the core service is not running, the screen hands off to WelcomeActivity and finishes
        // before any layout is set or binding happens.
        if (!JeApplication.isCoreServiceRunning(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_personal_chat_setting);

        reloadMessage = false;
        // Defaults to 1 when the intent has no chat_type; any other value hides the member grid
        // and the top-contact row in setupContent.
        chatType = getIntent().getIntExtra("chat_type", 1);
        serviceBound = bindService(SERVICE_INTENT, serviceConnection, 128);
    }

    @Override
    protected void initViews() {
        try {
            participant = getIntent().getStringExtra("participant");
            contactManager = coreService.getContactManager();
            topContactManager = coreService.getTopContactManager();
            xmppConnection = coreService.getXmppConnection();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // loadData must run before setupContent and initData because it creates rippleView, which
        // initData registers for clicks; participant is read first because setupContent uses it.
        loadData();
        setupContent();
        initData();
    }

    @Override
    protected void setupContent() {
        // isChecked is false while the stored switch states are applied and becomes true at the
        // end of this method; onCheckedChanged starts top-contact tasks only while it is true.
        isChecked = false;
        exitSessionMenuView = LayoutInflater.from(this).
                inflate(R.layout.exit_session_menu_layout, null);

        menuCancelView = (LinearLayout) exitSessionMenuView.findViewById(R.id.menu_cancel);
        menuConfirmView = (LinearLayout) exitSessionMenuView.findViewById(R.id.menu_comfirm);
        fetchMessageLayout = (RelativeLayout) findView(R.id.fetch_message_layout);
        confirmText = (TextView) exitSessionMenuView.findViewById(R.id.comfirm_text);
        confirmText.setText(getResources().getString(R.string.delete_session));
        memberGridView = (GridView) findView(R.id.gridview);
        delMessageButton = (Button) findView(R.id.btn_del_message);
        delSessionButton = (Button) findView(R.id.btn_del_session);
        fileSentRecvedLayout = (RelativeLayout) findView(R.id.file_sent_recved_layout);
        fileSentRecvedButton = findView(R.id.file_sent_recved_button);
        setTopSwitch = (SwitchButton) findView(R.id.set_top_switch_btn);
        addTopContactSwitch = (SwitchButton) findView(R.id.add_topcontact_switch_btn);


        try {
            // The grid and the top-contact row are hidden for a chat with oneself or for any chat
            // type other than 1.
            if (participant.equals(coreService.getXmppConnection().getBareXmppUser()) || chatType != 1) {
                memberGridView.setVisibility(View.GONE);
                findView(R.id.add_topcontact).setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        memberJids.add(participant);
        adapter = new GroupMemberAdapter(this, memberJids, coreService, participant);
        memberGridView.setAdapter(adapter);
        // The pin switch reflects a positive session priority: for example, priority 3 shows
        // checked and priority 0 shows unchecked.
        setTopSwitch.setChecked(SessionStore.getInstance(this).getPriority(participant) > 0);
        addTopContactSwitch.setChecked(PreferenceStore.getBooleanForJid(this, participant));
        isChecked = true;
    }

    @Override
    protected void initData() {
        setTopSwitch.setOnCheckedChangeListener(this);
        addTopContactSwitch.setOnCheckedChangeListener(this);
        delMessageButton.setOnClickListener(this);
        delSessionButton.setOnClickListener(this);
        rippleView.setOnClickListener(this);
        menuCancelView.setOnClickListener(this);
        menuConfirmView.setOnClickListener(this);
        fetchMessageLayout.setOnClickListener(this);
        fileSentRecvedButton.setOnClickListener(this);
        fileSentRecvedLayout.setOnClickListener(this);
        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String jid;
                if (adapter != null) {
                    jid = ((Member) adapter.getMembers().get(position)).getJid();
                    try {
                        myJid = xmppConnection.getBareXmppUser();
                        // "add_btn" is the marker jid of the adapter's add entry rather than a
                        // real member.
                        if (jid.equals("add_btn")) {
                            // Adding members is allowed only when the participant is known to
                            // ContactDao or VcardStore; otherwise a no-permission toast is shown.
                            if (ContactDao.getInstance(PersonalChatSettingActivity.this).getContact(participant) != null ||
                                    VcardStore
                                            .getInstance(PersonalChatSettingActivity.this).getContact
                                            (participant) != null) {
                                // The pick list is cleared first so selections from an earlier
                                // pick screen do not leak into this one.
                                contactManager.getPickList().clearPickList();
                                Intent intent = new Intent(PersonalChatSettingActivity.this, PickMemberActivity.class);
                                // In a chat with oneself only the participant is preselected and
                                // passed as jid; otherwise both the participant and the current
                                // user are preselected and the current user's jid is passed.
                                if (participant.equals(myJid)) {
                                    intent.putExtra("jid", participant);
                                    contactManager.getPickList().addPickedContact(new PickContact(participant, false));
                                } else {
                                    intent.putExtra("jid", myJid);
                                    contactManager.getPickList().addPickedContact(new PickContact(participant, false));
                                    contactManager.getPickList().addPickedContact(new PickContact(myJid, false));
                                }
                                String adminName = VcardHelper.getInstance(PersonalChatSettingActivity.this).getNickName(myJid);
                                intent.putExtra("pick_member_type", 302);
                                intent.putExtra("admin_name", adminName);
                                startActivity(intent);
                                return;
                            }
                            CustomToast.makeCustomText(PersonalChatSettingActivity.this,
                                    getResources().getString(R.string.not_permission), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Bare addresses are compared so a resource suffix does not matter, e.g.
                        // user@host/phone matches user@host; a match opens the user's own name
                        // card, and any other member opens the office vcard.
                        if (StringUtils.parseBareAddress(memberJids.get(position)).
                                equals(StringUtils.parseBareAddress(xmppConnection.getXmppUser()))) {
                            ChatHelper.startProfileActivity(PersonalChatSettingActivity.this,
                                    MyNameCardActivity.class, memberJids.get(position), coreService);
                        } else {
                            ChatHelper.startProfileActivity(PersonalChatSettingActivity.this,
                                    OfficeVcardActivity.class, memberJids.get(position), coreService);
                        }
                    } catch (RemoteException err) {
                        err.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Replaces the action bar content with a custom layout that holds the back ripple view and
        // the title views; the member count title is hidden on this screen.
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_layout5, null);
        ActionBar ab = getSupportActionBar();
        ab.setCustomView(v);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        enforceCustomViewMatchActionbar(v);
        rippleView = (CustomRippleView) v.findViewById(R.id.tab_back);
        memberCountTitle = (TextView) v.findViewById(R.id.member_count_title);
        chatSettingTitle = (TextView) v.findViewById(R.id.chat_setting_title);
        chatSettingTitle.setText(getResources().getString(R.string.session_setting));
        memberCountTitle.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Some cleanup work.
     */
    protected void releaseResources() {
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for a connection that is not registered.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        adapter = null;
        memberJids.clear();
        memberJids = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply finish: it starts ChatActivity with reload_message and then
        // finishes, the same as the back tab in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("reload_message", reloadMessage);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                Intent intentBck = new Intent(this, ChatActivity.class);
                intentBck.putExtra("reload_message", reloadMessage);
                startActivity(intentBck);
                finish();
                break;

            case R.id.fetch_message_layout:
                SyncMessagesTask2 syncMessagesTask =
                        new SyncMessagesTask2(this);
                // Each click starts a new SyncMessagesTask2 on a newly created cached thread pool.
                syncMessagesTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                break;

            case R.id.file_sent_recved_button:
            case R.id.file_sent_recved_layout:
                VcardHelper vcardHelper = new VcardHelper(this);
                Intent intent = new Intent(this, FileManagementActivity.class);
                intent.putExtra("participant", participant);
                intent.putExtra("ch_name", vcardHelper.getNickName(participant));
                intent.putExtra("eng_name", vcardHelper.getEngName(participant));
                startActivity(intent);
                break;

            case R.id.btn_del_message:
                ConfirmDialog2 dialog = new ConfirmDialog2(this);
                dialog.setTitle(getResources().getString(R.string.delete_message));
                dialog.setContent(getResources().getString(R.string.dialog_del_message));
                // The payload string comes back to onConfirm and tells it which action was
                // confirmed.
                dialog.setPayload("del_message");
                dialog.setListener(this);
                dialog.show();
                break;

            case R.id.btn_del_session:
                // The bottom dialog is created from exitSessionMenuView on first use and reused on
                // later clicks.
                if (sessionDeleteDialog == null) {
                    sessionDeleteDialog = ChatHelper.createBottomDialog(this, exitSessionMenuView);
                }
                sessionDeleteDialog.show();
                break;

            case R.id.menu_cancel:
                if (sessionDeleteDialog != null && sessionDeleteDialog.isShowing()) {
                    sessionDeleteDialog.dismiss();
                }
                break;

            case R.id.menu_comfirm:
                if (sessionDeleteDialog != null && sessionDeleteDialog.isShowing()) {
                    sessionDeleteDialog.dismiss();
                }
                // Nothing is deleted here; ChatActivity is started with delete_session set to true
                // and this screen finishes.
                Intent deleteIntent = new Intent(this, ChatActivity.class);
                deleteIntent.putExtra("delete_session", true);
                startActivity(deleteIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.add_topcontact_switch_btn:
                // this.isChecked is the guard field, while the isChecked parameter is the new
                // switch state; tasks start only while the guard is true, so switch changes made
                // from code are ignored.
                if (this.isChecked) {
                    if (isChecked) {
                        // The task receives "add_topcontact" or "del_topcontact" as its argument,
                        // and onCheckChanged compares the text field against the same strings.
                        TopContactUpdateTask task = new TopContactUpdateTask(this);
                        task.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{"add_topcontact"});
                    } else {
                        TopContactUpdateTask task = new TopContactUpdateTask(this);
                        task.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{"del_topcontact"});
                    }
                }
                break;
            case R.id.file_sent_recved_button:
                VcardHelper vcardHelper = new VcardHelper(this);
                Intent intent = new Intent(this, FileManagementActivity.class);
                intent.putExtra("participant", participant);
                intent.putExtra("ch_name", vcardHelper.getNickName(participant));
                intent.putExtra("eng_name", vcardHelper.getEngName(participant));
                startActivity(intent);
                break;
            case R.id.set_top_switch_btn:
                // Pinning stores the flag and gives the session a priority one above the current
                // sum, e.g. a sum of 4 gives priority 5; unpinning sets priority 0, which
                // setupContent reads as unchecked.
                PreferenceStore.setTop(this, participant, isChecked);
                if (isChecked) {
                    int priority = SessionStore.getInstance(this).getPrioritySum() + 1;
                    SessionStore.getInstance(this).updatePriority(this, participant, priority);

                } else {
                    SessionStore.getInstance(this).updatePriority(this, participant, 0);
                }
                break;
        }
    }

    @Override
    public void onConfirm(String payload) {
        if (payload.equals("del_message")) {
            // Removes the participant's messages from all three message stores and the session's
            // last-message entry, then sets reloadMessage so ChatActivity is told on return.
            BaseMessageHelper.getInstance(this).deleteByParticipant(participant);
            TextMessageDao.getInstance(this).deleteByParticipant(participant);
            NonTextMessageStore.getInstance(this).deleteByParticipant(participant);
            SessionStore.getInstance(this).clearLastMessage(participant);
            reloadMessage = true;
        } else if (payload.equals("del_session")) {

        }
    }

    @Override
    protected void onCheckChanged(boolean check) {
        // The guard is dropped while the switch is corrected from code and restored at the end, so
        // these setChecked calls do not start another task.
        isChecked = false;
        if (text.equals("add_topcontact")) {
            // For add_topcontact the switch and the stored flag follow check; for del_topcontact
            // they follow its opposite, e.g. check false after a delete turns the switch back on
            // and stores true.
            if (check) {
                addTopContactSwitch.setChecked(true);
                PreferenceStore.setBooleanForJid(this, participant, true);
            } else {
                addTopContactSwitch.setChecked(false);
                PreferenceStore.setBooleanForJid(this, participant, false);
            }
        } else if (text.equals("del_topcontact")) {
            if (check) {
                addTopContactSwitch.setChecked(false);
                PreferenceStore.setBooleanForJid(this, participant, false);
            } else {
                addTopContactSwitch.setChecked(true);
                PreferenceStore.setBooleanForJid(this, participant, true);
            }
        }
        isChecked = true;
    }

    static {
        // The explicit package and class name make the bind target the core service component
        // directly.
        SERVICE_INTENT = new Intent();
        SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }
}
