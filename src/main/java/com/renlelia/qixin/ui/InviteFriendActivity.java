/*
 * Shows a screen for adding business contacts by phone number or from the device's contacts. When
 * launched with isValidate, it instead shows a pending friend or organization invitation with
 * accept and refuse buttons. onCreate binds to the core service; initViews then registers three
 * listeners on the service's managers and builds the screen in the order loadData, setupContent,
 * initData. Work is routed through handler: numbered messages start LoadContactsTask or
 * AddFriendsTask, or update dialogs and invitation labels in handleMessage. Lists such as persons,
 * numberList and localVcards are shared between the click handlers, the text watcher and
 * handleMessage, and onDestroy clears them along with removing the listeners and unbinding the
 * service.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.FriendHelper;
import com.renlelia.qixin.providers.LocalContactHelper;
import com.renlelia.qixin.providers.PreferenceHelper;
import com.renlelia.qixin.providers.SessionHelper;
import com.renlelia.qixin.providers.TenantHelper;
import com.renlelia.qixin.providers.TenementHelper;
import com.renlelia.qixin.providers.ValidationHelper;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the click listener for every button it wires up and as the MessageCallback whose
 * handleMessage branches on the what codes posted to handler.
 */
public class InviteFriendActivity extends JeActivity implements OnClickListener, MessageCallback {
    final static String TAG = InviteFriendActivity.class.getSimpleName();
    /**
     * Shared across instances and read in initViews, onClick and when building ContactListAdapter,
     * so it must be non-null before initViews runs or the first getContactManager call throws
     * NullPointerException.
     */
    static ICoreService coreService;
    private static final Intent coreServiceIntent = new Intent();

    private InviteFriendPeopleListener peopleListener;
    private InviteFriendAddListener friendListener;
    private InviteFriendOrgListener orgListener;

    private View actionBarView;

    /**
     * 邀请商务伙伴相关控件
     */
    private RelativeLayout inviteBusinessLayout;
    EditText addNumberText;
    Button addButton;
    private Button contactButton;
    private ViewStub noBusinessStub;
    LinearLayout dividerLayout;
    private TextView noFoundNumText;
    private ThemeButton recommendButton;
    private Button resetButton;
    private ViewStub validateBusinessStub;
    ListView localContactList;
    private Dialog dialog;
    /**
     * 用户信息
     */
    private RelativeLayout friendMessageLayout;
    private RelativeLayout orgMessageLayout;
    private CircleImageView avatarImg;
    private CircleImageView orgAvatarImg;
    private TextView inviterNameText;
    private LinearLayout companyLayout;
    private TextView numberText;
    private TextView refusedText;
    private TextView companyNameText;
    private TextView addFriendText;

    /**
     * 企业信息
     */
    private TextView tenementNameText;
    private TextView creationDateText;
    private TextView adminNameText;
    private TextView addOrgText;
    private TextView orgRefusedText;

    /**
     * 接受 or 拒绝按钮
     */
    private Button acceptButton;
    private Button refuseButton;
    ContactListAdapter contactAdapter;
    /**
     * True while the list is built from the device's contacts; set to false once a typed number is
     * submitted with the add button.
     */
    boolean showingLocalContacts = false;
    /**
     * True when the last AddFriendsTask was started with picked user ids (message 1), false when
     * it was started with the typed number list (message 4).
     */
    boolean hasUserIds = false;
    boolean isLoading = false;
    /**
     * Filled by the text watcher with the stored vcards matching the typed text; cleared on every
     * change before searching again.
     */
    List<Vcard> matchedVcards = new ArrayList<Vcard>();
    List<Vcard> localVcards = new ArrayList<Vcard>();
    /**
     * Holds the single number submitted with the add button; message 4 sends it to AddFriendsTask
     * and message 5 shows its first entry in the success dialog.
     */
    List<String> numberList = new ArrayList<String>();
    /**
     * Matches a string of one to twenty digits and nothing else.
     */
    String phoneNumberRegex = "(^\\d{1,20}$)";

    IContactManager contactManager;
    IFriendManager friendManager;
    INewOrgManager newOrgManager;
    String participant;
    private String adminName;
    private String friendName;
    /**
     * Both come from intent extras and default to 0; validateType 1 selects the organization view
     * in setupContent and the organization calls in the accept and refuse handlers, any other
     * value the friend view.
     */
    private int validateState = 0;
    int validateType = 0;
    String adminJid;
    String tenementId;
    String number;
    private String jid;
    private String tenementName;
    private String creationDate;
    private String memberCount;
    private String addOrgTip;

    /**
     * Replaced by the list carried in message 1; cleared and set to null in onDestroy.
     */
    ArrayList<String> userIds = new ArrayList<String>();
    ArrayList<ContactPerson> persons = new ArrayList<ContactPerson>();
    private List<LocalContact> localContacts = new ArrayList<LocalContact>();
    private boolean serviceBound = false;
    private final ServiceConnection serviceConnection = new InviteFriendServiceConnection(this);
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * Work cell of the signed-in jid, used as the key for LocalContactHelper.getVcards.
     */
    private String localJid = "";

    static {
        // An explicit component makes bindService target the core service by package and class
        // name rather than by action.
        coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Messages can still arrive after finish(); returning here keeps the branches away from
        // views and from the lists that onDestroy sets to null.
        if (isFinishing()) {
            return;
        }
        // Code 1 carries the ids picked in PickMemberActivity (delivered through onNewIntent and
        // sendUserIds) and adds them as friends.
        if (msg.what == 1) {
            userIds = msg.getData().getStringArrayList("userIdList");
            hasUserIds = true;
            new AddFriendsTask(this).execute((List<String>) userIds);
        } else if (msg.what == 2) {
            persons = msg.getData().getParcelableArrayList("personList");
            new LoadContactsTask(this).execute((List<ContactPerson>) persons);
        } else if (msg.what == 4) {
            hasUserIds = false;
            new AddFriendsTask(this).execute((List<String>) numberList);
        } else if (msg.what == 5) {
            if (!isFinishing()) {
                OnClickListener listener = new OnClickListener() {

                    public void onClick(View v) {
                        InviteFriendActivity.this.finish();
                    }
                };
                Bundle bundle = msg.getData();
                if (numberList.size() > 0) {
                    if (bundle.getBoolean("isFromQiXinUser")) {
                        dialog = CommonDialogs.showEditDialog(this, String.format(getResources().getString(R.string.add_business_success2), numberList.get(0)), listener, addNumberText);
                    } else {
                        dialog = CommonDialogs.showEditDialog(this, String.format(getResources().getString(R.string.send_recommend_success), numberList.get(0)), listener, addNumberText);
                    }
                }
            }
        } else if (msg.what == 6) {
            refusedText.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);
        } else if (msg.what == 7) {
            final String chatJid = (String) msg.obj;
            OnClickListener listener = new OnClickListener() {
                public void onClick(View v) {
                    String name = VcardHelper.getInstance(InviteFriendActivity.this).getNickName(chatJid);
                    ChatHelper.startChatActivity(InviteFriendActivity.this, ChatActivity.class, chatJid, name, 1);
                    InviteFriendActivity.this.finish();
                }
            };
            if (dialog != null) {
                ((TextView) dialog.findViewById(R.id.title)).setText(null);
                ((TextView) dialog.findViewById(R.id.tip)).setText(getResources().getString(R.string.friend_add_suc));
                ((Button) dialog.findViewById(R.id.btn_yes)).setOnClickListener(listener);
            } else {
                dialog = CommonDialogs.showLegacyDialog(this, getResources().getString(R.string.friend_add_suc), listener);
            }
        } else if (msg.what == 8) {
            orgRefusedText.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);
        } else if (msg.what == 9) {
            orgRefusedText.setVisibility(View.VISIBLE);
            orgRefusedText.setText(getResources().getString(R.string.org_canceled));
            acceptButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);
        } else if (msg.what == 10) {
            localVcards = LocalContactHelper.getInstance(this).getVcards(localJid);
            contactAdapter.setVcards(localVcards);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);

        Intent intent = getIntent();
        jid = intent.getStringExtra("jid");
        participant = intent.getStringExtra("participant");

        validateState = intent.getIntExtra("validateState", 0);
        validateType = intent.getIntExtra("validateType", 0);

        adminJid = intent.getStringExtra("adminJid");

        // The signed-in user's work cell is the key under which local vcards are read in
        // setupContent and handleMessage.
        localJid = VcardHelper.getInstance(InviteFriendActivity.this).getWorkCell(jid);
        // serviceBound records the result so that onDestroy only unbinds a connection that
        // bindService accepted.
        serviceBound = bindService(coreServiceIntent, serviceConnection, 128);
    }

    @Override
    protected void loadData() {
        ActionBar actionBar = this.getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        actionBarView = inflater.inflate(R.layout.actionbar_layout2, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);

        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(getResources().getString(R.string.sub_business_friend));
    }

    @Override
    protected void setupContent() {
        inviteBusinessLayout = (RelativeLayout) findView(R.id.invite_business_layout);
        addNumberText = (EditText) findView(R.id.add_number_text);
        addButton = (Button) findView(R.id.add_btn);
        contactButton = (Button) findView(R.id.contact_btn);

        noBusinessStub = (ViewStub) findView(R.id.no_business_stub);
        // Each stub is inflated before the lookups that follow it, since those lookups expect the
        // stub's views to be present in the hierarchy.
        noBusinessStub.inflate();
        dividerLayout = (LinearLayout) findView(R.id.divider_layout);
        noFoundNumText = (TextView) findView(R.id.no_foundnum_text);
        recommendButton = (ThemeButton) findView(R.id.recommend_btn);
        resetButton = (Button) findView(R.id.reset_btn);

        validateBusinessStub = (ViewStub) findView(R.id.validate_business_stub);
        validateBusinessStub.inflate();
        friendMessageLayout = (RelativeLayout) findView(R.id.friend_message_layout);
        orgMessageLayout = (RelativeLayout) findView(R.id.org_message_layout);
        avatarImg = (CircleImageView) findView(R.id.avatar_img);
        orgAvatarImg = (CircleImageView) findView(R.id.org_avatar_img);
        inviterNameText = (TextView) findView(R.id.inviter_name_text);
        companyLayout = (LinearLayout) findView(R.id.company_layout);
        numberText = (TextView) findView(R.id.number_text);
        refusedText = (TextView) findView(R.id.refused_text);
        addFriendText = (TextView) findView(R.id.addfriend_text);

        tenementNameText = (TextView) findView(R.id.tenement_name_text);
        creationDateText = (TextView) findView(R.id.creation_date_text);
        adminNameText = (TextView) findView(R.id.admin_name_text);
        addOrgText = (TextView) findView(R.id.add_org_text);
        orgRefusedText = (TextView) findView(R.id.org_refused_text);
        acceptButton = (Button) findView(R.id.accept_btn);
        refuseButton = (Button) findView(R.id.refuse_btn);
        // The add button starts disabled and greyed; the text watcher enables it once the field
        // holds a mobile number.
        addButton.setEnabled(false);
        addButton.setTextColor(getResources().getColor(R.color.divider_color2));
        showingLocalContacts = true;
        // Phone numbers are normalised by stripPhoneFormatting before lookup. The list goes through
        // the handler as message 2, which starts LoadContactsTask.
        localContacts = LocalContactHelper.getInstance(this).getLocalContacts();
        // Names are left null; only the stripped phone numbers go into the list.
        for (LocalContact localContact : localContacts) {
            persons.add(new ContactPerson(null, ChatHelper.stripPhoneFormatting(localContact.getPhoneNum())));
        }
        Message msg = handler.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("personList", persons);
        msg.setData(bundle);
        handler.sendMessage(msg);

        localContactList = (ListView) findView(R.id.localcontatct_list);
        localVcards = LocalContactHelper.getInstance(this).getVcards(localJid);
        contactAdapter = new ContactListAdapter(this, this, localVcards, coreService);
        localContactList.setAdapter(contactAdapter);
        // 8 is the value of View.GONE, so the divider hides when no stored vcards exist.
        dividerLayout.setVisibility(localVcards.size() == 0 ? 8 : View.VISIBLE);

        // isValidate swaps the number input panel for the invitation panel.
        if (getIntent().getBooleanExtra("isValidate", false)) {
            inviteBusinessLayout.setVisibility(View.GONE);
            validateBusinessStub.setVisibility(View.VISIBLE);
            // Organization invitation: participant is taken as the tenement id, and accept and
            // refuse are hidden whatever validateState is.
            if (validateType == 1) {
                friendMessageLayout.setVisibility(View.GONE);
                orgMessageLayout.setVisibility(View.VISIBLE);
                tenementId = participant;
                tenementName = TenementHelper.getInstance(this).getName(tenementId);
                creationDate = TenementHelper.getInstance(this).getCreationDate(tenementId);
                // Concatenating with an empty string turns the numeric count into text.
                memberCount = "" + TenementHelper.getInstance(this).getMemberCount(tenementId);
                adminName = ValidationHelper.getInstance(this).getName(participant);
                addOrgTip = String.format(getResources().getString(R.string.add_org_tips), tenementName);
                Log.d(TAG, "tenementId " + tenementId);
                acceptButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);
                tenementNameText.setText(tenementName);
                // The creation date is cut to the first 10 bytes of its default-charset encoding;
                // for ASCII text these are the first 10 characters, so a 19-character value keeps
                // its first 10. A null or empty value shows the unknown label.
                creationDateText.setText(TextUtils.isEmpty(creationDate) ? getResources().getString(R.string.unknown) : new String(creationDate.getBytes(), 0, 10));
                adminNameText.setText(adminName);
                addOrgText.setText(addOrgTip);
                ((TextView) actionBarView.findViewById(R.id.titleText)).setText(adminName);
                orgAvatarImg.setImageBitmap(DefaultImages.getAdminBitmap(orgAvatarImg.getContext()));
            } else {
                friendMessageLayout.setVisibility(View.VISIBLE);
                orgMessageLayout.setVisibility(View.GONE);
                friendName = VcardHelper.getInstance(this).getNickName(participant);
                ((TextView) actionBarView.findViewById(R.id.titleText)).setText(friendName);
                // The default avatar made from participant and friendName is the placeholder while
                // Glide loads the avatar URL.
                Drawable e = AvatarUtils.getDefaultAvatar(this, participant, friendName);
                GlideImageLoader.loadImage(this, avatarImg, e, VcardHelper.getInstance(this).getAvatarUrl(participant));
                inviterNameText.setText(friendName);
                List<String> tenantList = TenantHelper.getInstance(this).getTenantNames(participant);
                // companyNameText ends up referring only to the last label; each label is attached
                // to companyLayout as soon as it is made.
                for (String company : tenantList) {
                    companyNameText = new TextView(this);
                    companyNameText.setTextSize(19);
                    companyNameText.setTextColor(getResources().getColor(R.color.main_title_color));
                    companyNameText.setText(company);
                    companyNameText.setGravity(Gravity.CENTER_HORIZONTAL);
                    companyLayout.addView(companyNameText);
                }
                numberText.setText(VcardHelper.getInstance(this).getWorkCell(participant));
                ((TextView) actionBarView.findViewById(R.id.titleText)).setText(friendName);
            }
            // Sets the final look by state: 2 and 3 show accepted or refused text, 7 shows refused
            // for friends and canceled for organizations, and 6 and 4 hide the buttons and labels
            // and rewrite addFriendText; any other value leaves the buttons as set above.
            switch (validateState) {
                case 2:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    refusedText.setVisibility(View.VISIBLE);
                    orgRefusedText.setVisibility(View.VISIBLE);
                    refusedText.setText(getResources().getString(R.string.accept_apply));
                    orgRefusedText.setText(getResources().getString(R.string.accept_apply));
                    break;
                case 3:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    refusedText.setVisibility(View.VISIBLE);
                    orgRefusedText.setVisibility(View.VISIBLE);
                    refusedText.setText(getResources().getString(R.string.refuse_apply));
                    orgRefusedText.setText(getResources().getString(R.string.refuse_apply));
                    break;
                case 6:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    refusedText.setVisibility(View.GONE);
                    orgRefusedText.setVisibility(View.GONE);
                    String deleteText = getResources().getString(R.string.friend_msg_delete);
                    // The format argument is empty, so the placeholder in friend_msg_delete is
                    // filled with nothing.
                    addFriendText.setText(String.format(deleteText, ""));
                    break;
                case 4:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    refusedText.setVisibility(View.GONE);
                    orgRefusedText.setVisibility(View.GONE);
                    // An empty findFriend result means participant is not a friend: the name is
                    // replaced by the work cell, the company labels are removed, and the avatar
                    // becomes a character view colored from participant.
                    if (TextUtils.isEmpty(FriendHelper.getInstance(this).findFriend(participant))) {
                        numberText.setVisibility(View.VISIBLE);
                        addFriendText.setVisibility(View.GONE);
                        inviterNameText.setText(VcardHelper.getInstance(this).getWorkCell(participant));
                        companyLayout.removeAllViews();
                        numberText.setText(getResources().getString(R.string.friend_refused));
                        avatarImg.setBackgroundColor(participant);
                        avatarImg.setCharacterview(true);
                        avatarImg.setTitleText(friendName);
                        orgAvatarImg.setImageBitmap(DefaultImages.getAdminBitmap(orgAvatarImg.getContext()));
                        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(VcardHelper.getInstance(this).getWorkCell(participant));
                    } else {
                        inviterNameText.setText(friendName);
                        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(friendName);
                        addFriendText.setText(getResources().getString(R.string.friend_refused));
                    }
                    break;
                case 7:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    refusedText.setVisibility(View.VISIBLE);
                    orgRefusedText.setVisibility(View.VISIBLE);
                    refusedText.setText(getResources().getString(R.string.refuse_apply));
                    orgRefusedText.setText(getResources().getString(R.string.org_canceled));
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        localContactList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the keyboard opened for the number field.
                ChatHelper.hideSoftInputForView(InviteFriendActivity.this, addNumberText);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        //隐藏键盘
        findView(R.id.invite_business_layout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChatHelper.hideSoftInputForView(InviteFriendActivity.this, addNumberText);
                // Returning false lets the touch continue to the layout's normal handling after
                // the keyboard is hidden.
                return false;
            }
        });

        addNumberText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change: strips spaces and hyphens, filters localVcards into
                // matchedVcards, swaps the list adapter and sets the add button.
                if (matchedVcards != null) {
                    matchedVcards.clear();

                    // For input "12 34-5" the search string becomes "12345".
                    String findStr = addNumberText.getText().toString().trim().replace(" ", "").replace("-", "");
                    ChatHelper.searchContacts(findStr, matchedVcards, localVcards);

                    // The enabled state set in this block is overwritten by the mobile-number
                    // check below; only the divider visibility from it remains.
                    if (matchedVcards.size() > 0) {
                        addButton.setEnabled(false);
                        addButton.setTextColor(getResources().getColor(R.color.divider_color2));
                        dividerLayout.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setEnabled(true);
                        addButton.setTextColor(getResources().getColor(R.color.white_transparent_all));
                        dividerLayout.setVisibility(View.GONE);
                    }
                    //不搜索，显示之前的号码
                    if (findStr.length() == 0) {
                        localContactList = (ListView) findView(R.id.localcontatct_list);
                        contactAdapter = new ContactListAdapter(InviteFriendActivity.this, InviteFriendActivity.this, localVcards, coreService);
                        localContactList.setAdapter(contactAdapter);
                        contactAdapter.notifyDataSetChanged();
                        if (localVcards.size() > 0) {
                            dividerLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-empty field shows the matches, which can be an empty list.
                        contactAdapter = new ContactListAdapter(InviteFriendActivity.this, InviteFriendActivity.this, matchedVcards, coreService);
                        localContactList.setAdapter(contactAdapter);
                        contactAdapter.notifyDataSetChanged();
                    }
                    // The add button's final state depends only on whether findStr is a mobile
                    // number according to PhoneUtils.
                    if (PhoneUtils.isMobileNumber(findStr)) {
                        addButton.setEnabled(true);
                        addButton.setTextColor(getResources().getColor(R.color.white_transparent_all));
                    } else {
                        addButton.setEnabled(false);
                        addButton.setTextColor(getResources().getColor(R.color.divider_color2));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }


    @Override
    protected void initViews() {
        try {
            peopleListener = new InviteFriendPeopleListener(this);
            friendListener = new InviteFriendAddListener(this);
            orgListener = new InviteFriendOrgListener(this);
            // Any manager may come back null, and a listener is only added to a manager that was
            // returned. A RemoteException skips the remaining registrations but not the screen
            // setup below.
            contactManager = coreService.getContactManager();
            friendManager = coreService.getFriendManager();
            newOrgManager = coreService.getNewOrgManager();
            if (contactManager != null) {
                contactManager.addInvitePeopleListener(peopleListener);
            }

            if (friendManager != null) {
                friendManager.addAddFriendsListener(friendListener);
            }

            if (newOrgManager != null) {
                newOrgManager.addNewOrgListener(orgListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Order matters: setupContent writes to the action bar view made by loadData, and initData
        // wires views found by setupContent. clearValidation runs last because setupContent reads
        // the admin name through ValidationHelper before the record is deleted.
        loadData();
        setupContent();
        initData();
        // 清除标记
        clearValidation(participant);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearValidation(participant);
        // The flag makes sure unbindService runs only after a successful bind and only once.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (userIds != null) {
            userIds.clear();
            userIds = null;
        }
        if (persons != null) {
            persons.clear();
            persons = null;
        }
        if (localContacts != null) {
            localContacts.clear();
            localContacts = null;
        }
        if (localVcards != null) {
            localVcards.clear();
            localVcards = null;
        }
        if (numberList != null) {
            numberList.clear();
            numberList = null;
        }
        try {
            // Each removal passes the same listener instance that initViews registered.
            if (contactManager != null) {
                contactManager.removeInvitePeopleListener(peopleListener);
            }

            if (friendManager != null) {
                friendManager.removeAddFriendsListener(friendListener);
            }

            if (newOrgManager != null) {
                newOrgManager.removeNewOrgListener(orgListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tab_back:
                ChatHelper.hideSoftInputForActivity(this);
                finish();
                break;
            case R.id.add_btn:
                // Spaces and hyphens are stripped here, as in the live filter.
                number = addNumberText.getText().toString().trim().replace(" ", "").replace("-", "");
                // The jid is looked up before validation so that the self-check below can compare
                // it with the signed-in jid.
                String contactJid = VcardHelper.getInstance(this).getJidByNumber(this, number);
                // Checks run in order: empty field, not a mobile number, the signed-in user's own
                // number, then a live XMPP connection; each failure shows a toast and stops.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(this, getResources().getString(R.string.number_is_empty), Toast.LENGTH_SHORT).show();
                } else if (!PhoneUtils.isMobileNumber(number)) {
                    Toast.makeText(this, getResources().getString(R.string.number_is_irregular), Toast.LENGTH_SHORT).show();
                } else if (jid.equals(contactJid)) {
                    Toast.makeText(this, getResources().getString(R.string.no_support_addyourself), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A RemoteException from this check is only logged, and the request still
                        // goes ahead.
                        if (!coreService.getXmppConnection().isConnected()) {
                            Toast.makeText(this, getResources().getString(R.string.network_wrong), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // persons and numberList are reset to the single typed number; message 2 loads
                    // it, and later codes read numberList.
                    showingLocalContacts = false;
                    persons.clear();
                    persons.add(new ContactPerson("", number));
                    numberList.clear();
                    numberList.add(number);
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("personList", persons);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                break;
            // Clears the shared pick list and conference member list before PickMemberActivity
            // opens with type 304; the picked ids come back through onNewIntent.
            case R.id.contact_btn:
                try {
                    contactManager.getPickList().clearPickList();
                    coreService.getConferenceManager().clearMembersList();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, PickMemberActivity.class);
                intent.putExtra("pick_member_type", 304);
                this.startActivity(intent);

                // The device contacts are read again, added to persons and sent as message 2, as
                // in setupContent.
                showingLocalContacts = true;
                localContacts = LocalContactHelper.getInstance(this).getLocalContacts();
                for (LocalContact localContact : localContacts) {

                    persons.add(new ContactPerson(null, ChatHelper.stripPhoneFormatting(localContact.getPhoneNum())));
                }
                Message msg = handler.obtainMessage();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("personList", persons);
                msg.setData(bundle);
                handler.sendMessage(msg);
                break;
            case R.id.recommend_btn:
                // The SMS body is filled with the signed-in user's nickname, or the unknown-name
                // label, and is addressed to number from the last add attempt.
                String name = VcardHelper.getInstance(this).getNickName(jid);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + number));
                sendIntent.putExtra("sms_body", String.format(getResources().getString(R.string.share_with_friends), name == null ? getResources().getString(R.string.unknown_name) : name));
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.reset_btn:
                inviteBusinessLayout.setVisibility(View.VISIBLE);
                // Clearing the text also fires the text watcher, which restores the full contact
                // list.
                addNumberText.setText(null);
                noBusinessStub.setVisibility(View.GONE);
                break;
            case R.id.accept_btn:
                // The connection check runs in the click handler, while the remote accept call is
                // handed to TaskExecutor. No visible result is set here.
                try {
                    if (!coreService.getXmppConnection().isConnected()) {
                        Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // validateType 1 accepts the organization invite from adminJid for
                            // tenementId; any other value accepts the friend request from
                            // participant.
                            if (validateType == 1) {
                                newOrgManager.acceptOrgInvite(adminJid, tenementId);
                            } else {
                                friendManager.acceptFriend(participant);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.refuse_btn:
                // Mirrors accept: the same connection check and the same split on validateType,
                // but calling the refuse methods.
                try {
                    if (!coreService.getXmppConnection().isConnected()) {
                        Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (validateType == 1) {
                                newOrgManager.refuseOrgInvite(adminJid, tenementId);
                            } else {
                                friendManager.refuseFriend(participant);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ArrayList<String> userIdList = intent.getStringArrayListExtra("pickList");

        sendUserIds(userIdList);
    }

    /**
     * Wraps the ids in a Bundle under userIdList so that handleMessage can start AddFriendsTask
     * from the handler.
     */
    public void sendUserIds(ArrayList<String> userIdList) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putStringArrayList("userIdList", userIdList);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Removes a pending validation for jid: deletes its validation record, sets the unread flag of
     * its Validate messages to 0 and removes its session. When no validations remain, the
     * verfication_message preference is reset to 0. A null or empty jid does nothing.
     */
    void clearValidation(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            ValidationHelper.getInstance(this).delete(jid);
            BaseMessageHelper.getInstance(this).setUnreadFlagByType(jid, 0, "Validate");
            if (ValidationHelper.getInstance(this).getCount() < 1) {
                PreferenceHelper.getInstance(this).putInt("verfication_message", 0);
            }
            SessionHelper.getInstance(this).remove(jid);
        }
    }
}
