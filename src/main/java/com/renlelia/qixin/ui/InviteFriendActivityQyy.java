/*
 * Runs a screen for adding business friends by number or from local contacts. When the launching
 * intent carries isValidate, the same screen instead answers a friend or organization invitation.
 * onCreate reads the invitation extras and binds the core service. initViews needs the static
 * coreService already set: it registers three listeners with the service's managers, then runs
 * loadData, setupContent and initData in that order. Results from background tasks and from the
 * member picker come back as handler messages, and handleMessage maps their what codes to dialogs,
 * visibility changes and list refreshes. onDestroy clears the invitation's unread markers, unbinds
 * and unregisters the same listener instances.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.ViewStub;
import android.widget.AbsListView;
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
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.SearchContact;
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
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageCallback so the ActivityHandler built with this instance can hand messages to
 * handleMessage. It is also the one click listener for the back tab and the six buttons wired in
 * initData.
 */
public class InviteFriendActivityQyy extends JeActivity implements View.OnClickListener, MessageCallback {

    /**
     * Static, so every instance of this activity shares it. initViews, onClick and each
     * SearchContactAdapter dereference it without a null check, so it must be assigned before
     * initViews runs.
     */
    static ICoreService coreService;

    static final String TAG = InviteFriendActivityQyy.class.getSimpleName();
    /**
     * Static and shared; the static block below fixes its component once, and both bindService and
     * every instance use it.
     */
    private static final Intent serviceIntent = new Intent();

    private RelativeLayout inviteBusinessLayout;
    private CircleImageView avatarImage;
    private CircleImageView orgAvatarImage;
    /**
     * The jid extra; its work cell becomes displayName, and its nickname fills the recommendation
     * SMS.
     */
    private String jid;
    private String friendName;
    String recipientNumber;
    /**
     * The other side of the invitation: a user jid for a friend invitation, or the tenement id
     * when validateType is 1. It is also the key clearValidateRecord clears on open and close.
     */
    String participant;

    private ViewStub noBusinessStub;
    private ViewStub validateBusinessStub;
    private LinearLayout dividerLayout;
    private TextView noFoundNumText;
    private Button recommendButton;
    private Button resetButton;
    private TextView inviterNameText;
    private LinearLayout companyLayout;
    private TextView tagView;
    private TextView numberText;
    private TextView addFriendText;
    private Button acceptButton;
    private Button refuseButton;
    private TextView refusedText;
    private TextView tenementNameText;
    private TextView creationDateText;
    private TextView adminNameText;
    private TextView addOrgText;
    private TextView orgRefusedText;
    private TextView noSearchText;
    EditText addNumberText;
    private ListView localContactList;
    private ThemeButton addButton;
    private Button contactButton;

    boolean contactsLoaded = false;
    private boolean inviting = false;

    IContactManager contactManager;
    IFriendManager friendManager;
    INewOrgManager newOrgManager;

    private InviteFriendQyyPeopleListener invitePeopleListener;
    private InviteFriendQyyAddListener addFriendsListener;
    private InviteFriendQyyOrgListener newOrgListener;

    private View actionBarView;
    private RelativeLayout friendMessageLayout;
    private RelativeLayout orgMessageLayout;

    private Dialog dialog;

    boolean validated = false;
    private List<Vcard> vcards = new ArrayList<Vcard>();
    /**
     * Built in setupContent from getVcardsExcludingPhone with displayName; cleared and nulled in
     * onDestroy.
     */
    private List<Vcard> localVcardList = new ArrayList<Vcard>();
    private List<String> pendingNumbers = new ArrayList<String>();

    private String phoneRegex = "(^\\d{1,20}$)";

    /**
     * Status from the validateState extra, default 0; setupContent's switch acts on 2, 3, 4, 6 and
     * 7, and any other value leaves the layout's buttons as they are.
     */
    private int validateState = 0;
    /**
     * 1 selects the organization path in setupContent and in the accept and refuse clicks; any
     * other value, including the default 0, takes the friend path.
     */
    int validateType = 0;
    /**
     * Passed with tenementId to acceptOrgInvite and refuseOrgInvite.
     */
    String adminJid;
    /**
     * Set from participant only in setupContent's organization branch, so it stays null on the
     * friend path.
     */
    String tenementId;
    private String tenementName;
    private String creationDate;
    private String memberCount;
    private String adminName;
    private String addOrgTips;

    /**
     * Picked user ids from message 1, handed to AddFriendsTask2; nulled in onDestroy.
     */
    ArrayList<String> userIdList = new ArrayList<String>();
    /**
     * ContactPerson entries built from local contact phone numbers with formatting stripped.
     * setupContent and the contact button both append to it, then send it through message 2 to
     * ContactSyncTask.
     */
    private ArrayList<ContactPerson> contactPersons = new ArrayList<ContactPerson>();

    private ArrayList<SearchContact> searchResults = new ArrayList<SearchContact>();
    private List<LocalContact> localContacts = new ArrayList<LocalContact>();
    private SearchContactAdapter searchAdapter;

    /**
     * Holds bindService's result so onDestroy unbinds only a connection that was actually bound.
     */
    private boolean serviceBound = false;
    /**
     * Final, so bindService and unbindService receive the same connection object, which unbinding
     * requires.
     */
    private final ServiceConnection serviceConnection = new InviteFriendQyyServiceConnection(this);

    static {
        // The explicit component makes the bind target CoreService inside the "com.renlelia.xyjt"
        // package, whichever package is asking.
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    ActivityHandler handler = new ActivityHandler(this);

    /**
     * Holds the work cell of jid, which setupContent passes to getVcardsExcludingPhone; empty only
     * until onCreate assigns it.
     */
    private String displayName = "";


    /**
     * Dispatches on msg.what: 1 picked ids, 2 contacts to sync, 4 failure dialog, 5 success
     * dialog, 6 friend refused, 7 friend added, 8 and 9 organization refused or canceled, 11
     * search results. Code 10 and any other value change nothing.
     */
    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1) {
            // picked user ids
            userIdList = msg.getData().getStringArrayList("userIdList");
            // Marks an add in progress; message 4 clears it.
            inviting = true;
            new AddFriendsTask2(this).execute(userIdList);
        } else if (msg.what == 2) {
            // local contacts loaded
            contactPersons = msg.getData().getParcelableArrayList("personList");
            // Starts ContactSyncTask with the list that setupContent or the contact button posted.
            new ContactSyncTask(this).execute(contactPersons);
        } else if (msg.what == 4) {
            inviting = false;

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };

            // The failure text is formatted with the first pending number, so pendingNumbers must
            // hold at least one entry when message 4 arrives; the dialog's button closes the
            // activity.
            CommonDialogs.showEditDialog(this, String.format(getResources().getString(R.string.send_recommend_fail), pendingNumbers.get(0)),
                    listener, addNumberText);

            new AddFriendsTask2(this).execute(pendingNumbers);

        } else if (msg.what == 5) {
            // Skipped while the activity is finishing, because showing a dialog then would attach
            // a window to an activity that is going away.
            if (!isFinishing()) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };

                // The bundle's name string fills the success message's format argument.
                Bundle data = msg.getData();

                // 对话框 改内容
                dialog = CommonDialogs.showEditDialog(this,
                        String.format(getResources().getString(R.string.add_business_success2), data.getString("name")), listener, addNumberText);

            }
        } else if (msg.what == 6) {
            // Friend invitation refused: the refused note shows and both buttons go, so the
            // invitation cannot be answered again from this screen.
            refusedText.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);

        } else if (msg.what == 7) {
            // msg.obj must be the chat partner's jid as a String, or the cast throws
            // ClassCastException.
            final String chatJid = (String) msg.obj;
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Send message
                    Intent intent = new Intent(InviteFriendActivityQyy.this, ChatActivity.class);
                    // ChatActivity receives its target as the intent's data URI, built from
                    // chatJid.
                    intent.setData(Contact.makeXmppUri(chatJid));
                    startActivity(intent);
                    finish();
                }
            };
            // If the success dialog from message 5 is still held, it is rewritten in place as the
            // "friend added" dialog instead of stacking a second one. Its OK button now opens the
            // chat with chatJid and closes this screen.
            if (null != dialog) {
                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setText(null);
                TextView tip = (TextView) dialog.findViewById(R.id.tip);
                tip.setText(getResources().getString(R.string.friend_add_suc)); // 添加好友成功！
                Button okBtn = (Button) dialog.findViewById(R.id.btn_yes);
                okBtn.setOnClickListener(listener);
            } else {
                dialog = CommonDialogs.showLegacyDialog(this, getResources().getString(R.string.friend_add_suc), listener);
            }

        } else if (msg.what == 8) {
            // Organization invitation refused; orgRefusedText keeps whatever text it already
            // holds.
            orgRefusedText.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);

        } else if (msg.what == 9) {
            // Same as message 8, but the note is replaced with the organization-canceled text.
            orgRefusedText.setVisibility(View.VISIBLE);
            orgRefusedText.setText(getResources().getString(R.string.org_canceled));
            acceptButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);

        } else if (msg.what == 10) {

        } else if (msg.what == 11) {
            // search results
            searchResults = msg.getData().getParcelableArrayList(("searchList"));
            // An empty result hides the divider and shows the no-results notice; a non-empty one
            // does the reverse.
            if (searchResults.size() == 0)
                dividerLayout.setVisibility(View.GONE);
            else
                dividerLayout.setVisibility(View.VISIBLE);
            if (searchResults.size() == 0)
                noSearchText.setVisibility(View.VISIBLE);
            else
                noSearchText.setVisibility(View.GONE);

            // A fresh adapter replaces the old one, so earlier results leave localContactList
            // entirely; it gets this activity twice and the shared coreService.
            searchAdapter = new SearchContactAdapter(this, this, searchResults, coreService);
            localContactList.setAdapter(searchAdapter);
        }
    }

    /**
     * Reads the invitation extras, where missing ints become 0 and missing strings null, and binds
     * the core service; views are looked up later in setupContent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_qyyfriend);
        jid = getIntent().getStringExtra("jid");
        participant = getIntent().getStringExtra("participant");

        validateState = getIntent().getIntExtra("validateState", 0);
        validateType = getIntent().getIntExtra("validateType", 0);
        adminJid = getIntent().getStringExtra("adminJid");

        displayName = VcardHelper.getInstance(this).getWorkCell(jid);

        // BIND_ADJUST_WITH_ACTIVITY lets the bound service's importance follow this activity's
        // visibility; the returned flag decides whether onDestroy unbinds.
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    /**
     * Installs the custom action bar view and wires its back tab. setupContent later retitles this
     * same view, so this must run first.
     */
    @Override
    protected void loadData() {
        final ActionBar mActionBar = getSupportActionBar();
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout2, null);
        mActionBar.setCustomView(actionBarView);
        // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home views are hidden
        // and only the custom view shows.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);

        View view = actionBarView.findViewById(R.id.tab_back);
        view.setOnClickListener(this);

        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(getResources().getString(R.string.sub_business_friend));
    }

    /**
     * Looks up every view and queues a contact sync. For a validation screen it also fills either
     * the friend or the organization panel, then adjusts buttons and notes by validateState.
     */
    @Override
    protected void setupContent() {

        inviteBusinessLayout = (RelativeLayout) findView(R.id.invite_business_layout);

        addNumberText = (EditText) findView(R.id.add_number_text);
        addButton = (ThemeButton) findView(R.id.add_btn);
        contactButton = (Button) findView(R.id.contact_btn);

        noBusinessStub = (ViewStub) findView(R.id.no_business_stub);
        // Both stubs are inflated up front, so every findView below resolves whichever screen is
        // shown; visibility alone decides what the user sees.
        noBusinessStub.inflate();
        dividerLayout = (LinearLayout) findView(R.id.divider_layout);
        noFoundNumText = (TextView) findView(R.id.no_foundnum_text);
        recommendButton = (Button) findView(R.id.recommend_btn);
        resetButton = (Button) findView(R.id.reset_btn);

        validateBusinessStub = (ViewStub) findView(R.id.validate_business_stub);
        validateBusinessStub.inflate();
        friendMessageLayout = (RelativeLayout) findView(R.id.friend_message_layout);
        orgMessageLayout = (RelativeLayout) findView(R.id.org_message_layout);
        avatarImage = (CircleImageView) findView(R.id.avatar_img);
        orgAvatarImage = (CircleImageView) findView(R.id.org_avatar_img);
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

        noSearchText = (TextView) findView(R.id.no_search);

        contactsLoaded = true;

        // Each local contact becomes a ContactPerson with a null first field and its phone number
        // stripped of formatting. The list goes out as message 2, which starts ContactSyncTask.
        localContacts = LocalContactStore.getInstance(this).getLocalContacts();
        for (LocalContact localContact : localContacts) {

            contactPersons
                    .add(new ContactPerson(null, ChatHelper.stripPhoneFormatting(localContact.getPhoneNum())));
        }

        Message msg = handler.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("personList", contactPersons);
        msg.setData(bundle);
        handler.sendMessage(msg);

        localContactList = (ListView) findView(R.id.localcontatct_list);

        localVcardList = LocalContactStore.getInstance(this).getVcardsExcludingPhone(displayName);


        // Without the isValidate extra the default false keeps the search screen shown.
        if (getIntent().getBooleanExtra("isValidate", false)) {
            // 当前是验证界面

            inviteBusinessLayout.setVisibility(View.GONE);
            // Calling setVisibility on an already inflated ViewStub applies it to the inflated
            // layout.
            validateBusinessStub.setVisibility(View.VISIBLE);

            // 组织邀请对话验证
            if (validateType == 1) {

                friendMessageLayout.setVisibility(View.GONE);
                orgMessageLayout.setVisibility(View.VISIBLE);
                // For organization invitations participant holds the tenement id, which keys the
                // TenementDao lookups below.
                tenementId = participant;
                tenementName = TenementDao.getInstance(this).getName(tenementId);
                creationDate = TenementDao.getInstance(this).getCreationDate(tenementId);
                memberCount = TenementDao.getInstance(this).getUserCount(tenementId) + "";
                adminName = ValidateMessageHelper.getInstance(this).getName(participant);
                addOrgTips = String.format(getResources().getString(R.string.add_org_tips), tenementName);
                Log.d(TAG, "tenementId "+tenementId);

                // Both answer buttons are hidden for organization invitations before the state
                // switch runs.
                acceptButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);

                tenementNameText.setText(tenementName);
                creationDateText
                        .setText(TextUtils.isEmpty(creationDate) ? getResources().getString(R.string.unknown) : new String(creationDate.getBytes(), 0, 10));// 把'yyyy-MM-dd HH:mm:ss' 截取到前10位

                adminNameText.setText(adminName);
                addOrgText.setText(addOrgTips);
                ((TextView) actionBarView.findViewById(R.id.titleText)).setText(adminName);

                // The organization panel always shows the default admin bitmap rather than a
                // loaded avatar.
                orgAvatarImage.setImageBitmap(DefaultImages.getAdminBitmap(orgAvatarImage.getContext()));
            } else {
                // 好友邀请对话验证
                friendMessageLayout.setVisibility(View.VISIBLE);
                orgMessageLayout.setVisibility(View.GONE);

                // friendName is set only on this friend path; on the organization path it stays
                // null.
                friendName = VcardHelper.getInstance(this).getNickName(participant);

                ((TextView) actionBarView.findViewById(R.id.titleText)).setText(friendName);
                Drawable avatar = null;
                avatar = AvatarUtils.getAvatarDrawable(this, participant, friendName);

                // The drawable built from participant and friendName goes to GlideImageLoader
                // together with participant's avatar URL.
                GlideImageLoader.loadImage(this, avatarImage, avatar, VcardHelper.getInstance(this).getAvatarUrl(participant));
                inviterNameText.setText(friendName);

                List<String> orgIds = TenementMemberDao.getInstance(this).getOrgsByJid(participant);

                // One centered label per returned string, in list order; an empty list leaves
                // companyLayout empty, and tagView ends up holding the last label.
                for (String name : orgIds) {
                    tagView = new TextView(this);
                    // setTextSize with a plain number uses scaled pixels (sp).
                    tagView.setTextSize(19);// 小一点
                    tagView.setTextColor(getResources().getColor(R.color.main_title_color));
                    tagView.setText(name);
                    tagView.setGravity(Gravity.CENTER_HORIZONTAL);
                    companyLayout.addView(tagView);
                }

                numberText.setText(VcardHelper.getInstance(this).getWorkCell(participant));
                ((TextView) actionBarView.findViewById(R.id.titleText)).setText(friendName);
            }

            // The same switch serves friend and organization invitations, so each case sets both
            // refusedText and orgRefusedText.
            switch (validateState) {
                // 0 等待验证 1 发送者删除验证消息 2 关联企业 3 已拒绝 4 已拒绝，发送者解除关系 6 被他人验证，一般即为删除 7
                // 等待验证,发送者取消关系（目前只可能发生在企业）
                case 6:
                    String string = getResources().getString(R.string.friend_msg_delete);
                    addFriendText.setText(String.format(string,""));
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    refusedText.setVisibility(View.GONE);
                    orgRefusedText.setVisibility(View.GONE);
                    break;

                // State 2 shows the accepted text in both notes and hides the answer buttons.
                case 2:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    this.refusedText.setVisibility(View.VISIBLE);
                    orgRefusedText.setVisibility(View.VISIBLE);

                    refusedText.setText(getResources().getString(R.string.accept_apply));
                    orgRefusedText.setText(getResources().getString(R.string.accept_apply));

                    break;
                case 3:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    this.refusedText.setVisibility(View.VISIBLE);
                    orgRefusedText.setVisibility(View.VISIBLE);
                    refusedText.setText(getResources().getString(R.string.refuse_apply));
                    orgRefusedText.setText(getResources().getString(R.string.refuse_apply));


                    break;
                // State 7 gives the friend note the refused text, but the organization note the
                // canceled text.
                case 7:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    this.refusedText.setVisibility(View.VISIBLE);
                    orgRefusedText.setVisibility(View.VISIBLE);
                    refusedText.setText(getResources().getString(R.string.refuse_apply));
                    orgRefusedText.setText(getResources().getString(R.string.org_canceled));
                    break;

                // Both notes stay hidden here. The panel's text depends on whether participant
                // still has a contact name.
                case 4:
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    this.refusedText.setVisibility(View.GONE);
                    orgRefusedText.setVisibility(View.GONE);

                    String name = ContactDao.getInstance(this).getName(participant);
                    // A blank ContactDao name means participant is not a contact. The panel then
                    // shows participant's work cell as name and title, drops the organization
                    // labels and draws a character avatar from friendName.
                    if (TextUtils.isEmpty(name)) {
                        // 若不是好友
                        numberText.setVisibility(View.VISIBLE);
                        addFriendText.setVisibility(View.GONE);
                        inviterNameText.setText(VcardHelper.getInstance(this).getWorkCell(participant));
                        companyLayout.removeAllViews();
                        numberText.setText(getResources().getString(R.string.friend_refused));
                        avatarImage.setBackgroundColor(participant);
                        avatarImage.setCharacterview(true);
                        avatarImage.setTitleText(friendName);
                        orgAvatarImage.setImageBitmap(DefaultImages.getAdminBitmap(orgAvatarImage.getContext()));
                        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(VcardHelper.getInstance(this)
                                .getWorkCell(participant));
                    } else {
                        inviterNameText.setText(friendName);
                        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(friendName);
                        addFriendText.setText(getResources().getString(R.string.friend_refused));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Wires the listeners; it must run after setupContent, which assigns localContactList,
     * addNumberText and every button used here.
     */
    @Override
    protected void initData() {
        // Any scroll state change, even to idle, hides the soft keyboard tied to addNumberText.
        localContactList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide ime, when scrolling
                ChatHelper.hideSoftInputForView(InviteFriendActivityQyy.this, addNumberText);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        findView(R.id.invite_business_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // hide ime, when clicking
                ChatHelper.hideSoftInputForView(InviteFriendActivityQyy.this, addNumberText);
                // Returning false leaves the touch unconsumed, so children and normal touch
                // handling still receive it.
                return false;
            }
        });

        addNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sss, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable ss) {
            }
        });

        addButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

    }


    /**
     * Clears the invitation's unread markers, registers service listeners, then builds the UI.
     */
    @Override
    protected void initViews() {
        // 删除验证消息的提示
        clearValidateRecord(participant);

        try {
            // The listener instances are kept in fields so onDestroy can remove exactly these from
            // the managers.
            invitePeopleListener = new InviteFriendQyyPeopleListener(this);
            addFriendsListener = new InviteFriendQyyAddListener(this);
            newOrgListener = new InviteFriendQyyOrgListener(this);
            contactManager = coreService.getContactManager();
            friendManager = coreService.getFriendManager();
            newOrgManager = coreService.getNewOrgManager();
            // A null manager just skips its registration. A RemoteException from any call skips
            // the registrations after it, but the UI setup below still runs because the catch sits
            // inside this method.
            if (contactManager != null) {
                contactManager.addInvitePeopleListener(invitePeopleListener);
            }



            if (friendManager != null) {
                friendManager.addAddFriendsListener(addFriendsListener);
            }

            if (newOrgManager != null) {
                newOrgManager.addNewOrgListener(newOrgListener);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // loadData creates the action bar view that setupContent retitles, and setupContent
        // assigns the views initData wires, so this order is required.
        loadData();
        setupContent();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 删除验证消息的提示
        clearValidateRecord(participant);

        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // flag check.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (userIdList != null) {
            userIdList.clear();
            userIdList = null;
        }

        if (contactPersons != null) {
            contactPersons.clear();
            contactPersons = null;
        }

        if (localContacts != null) {
            localContacts.clear();
            localContacts = null;
        }

        if (localVcardList != null) {
            localVcardList.clear();
            localVcardList = null;
        }

        if (pendingNumbers != null) {
            pendingNumbers.clear();
            pendingNumbers = null;
        }

        try {
            // Removes the same listener instances registered in initViews; a RemoteException skips
            // the removals after it.
            if (contactManager != null) {
                contactManager.removeInvitePeopleListener(invitePeopleListener);
            }


            if (friendManager != null) {
                friendManager.removeAddFriendsListener(addFriendsListener);
            }

            if (newOrgManager != null) {
                newOrgManager.removeNewOrgListener(newOrgListener);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        onCleanup();
    }

    public void onCleanup() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                ChatHelper.hideSoftInputForActivity(this);
                this.finish();

                break;

            case R.id.add_btn:
                // Trims and removes every inner space, for example " 12 34 5 " becomes "12345",
                // before the text goes to SearchUserTask.
                String number = addNumberText.getText().toString().trim().replace(" ", "");

                new SearchUserTask(this).execute(number);

                break;

            case R.id.contact_btn:
                try {
                    // A RemoteException while clearing the conference member list is only logged,
                    // and the picker opens anyway.
                    coreService.getConferenceManager().clearMembersList();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, PickMemberActivity.class);
                // Type 304 is the picker mode requested here.
                intent.putExtra("pick_member_type", 304);
                startActivity(intent);

                contactsLoaded = true;

                // Reloads local contacts and appends them again to contactPersons, then sends the
                // whole list through message 2 once more.
                localContacts = LocalContactStore.getInstance(this).getLocalContacts();
                for (LocalContact localContact : localContacts) {

                    contactPersons
                            .add(new ContactPerson(null, ChatHelper.stripPhoneFormatting(localContact.getPhoneNum())));
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("personList", contactPersons);
                msg.setData(bundle);
                handler.sendMessage(msg);

                break;
            case R.id.recommend_btn:

                // A local variable: it shadows the field and holds jid's nickname, not
                // participant's; null is replaced by the unknown-name text.
                String friendName = VcardHelper.getInstance(this).getNickName(jid);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with an smsto: URI targets messaging apps, and the sms_body extra
                // prefills the text.
                smsIntent.setData(Uri.parse("smsto:" + recipientNumber));
                smsIntent.putExtra("sms_body", String.format(getResources().getString(R.string.share_with_friends),
                        (null != friendName ? friendName : getResources().getString(R.string.unknown_name))));
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.reset_btn:

                // Hides the divider and the no-results stub and empties the number field,
                // returning the search screen to its blank state.
                dividerLayout.setVisibility(View.GONE);
                addNumberText.setText(null);
                noBusinessStub.setVisibility(View.GONE);
                break;

            case R.id.accept_btn:
                try {
                    // With the XMPP connection down, a toast shows and break leaves the switch
                    // without sending. A RemoteException during the check is only logged, and the
                    // acceptance is still sent.
                    if (!coreService.getXmppConnection().isConnected()) {
                        Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // validateType 1 accepts the organization invite for adminJid and tenementId;
                // otherwise participant is accepted as a friend. The remote call runs inside a
                // Runnable given to TaskExecutor.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (validateType == 1) {
                                newOrgManager.acceptOrgInvite(adminJid,tenementId);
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

                try {
                    // Same connection check as accept: a toast and no send when disconnected.
                    if (!coreService.getXmppConnection().isConnected()) {
                        Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Mirrors accept: validateType 1 refuses the organization invite, otherwise the
                // friend request from participant.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (validateType == 1) {
                                newOrgManager.refuseOrgInvite(adminJid,tenementId);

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


    /**
     * A new intent delivered to this running instance carries the picked ids under pickList, which
     * go on through message 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendUserIdList(intent.getStringArrayListExtra("pickList"));
    }


    /**
     * Posts the ids as message 1 rather than starting AddFriendsTask2 directly; handleMessage then
     * sets inviting and starts the task.
     */
    public void sendUserIdList(ArrayList<String> userIdList) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("userIdList", userIdList);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Does nothing for a null or empty jid. Otherwise it marks withJid's validate messages read,
     * clears their Validate unread flag, and marks the session read.
     */
    void clearValidateRecord(String withJid) {
        if (!TextUtils.isEmpty(withJid)) {
            ValidateMessageHelper.getInstance(this).markRead(withJid);
            BaseMessageHelper.getInstance(this).setUnreadFlagByType(withJid, 0, "Validate");

            // The stored verification counter is zeroed only when getUnreadCount() reports 0 or
            // less; with 2 still unread it stays untouched.
            if (ValidateMessageHelper.getInstance(this).getUnreadCount() < 1) {
                UnreadMessageDao.getInstance(this).updateUnreadCount("verfication_message", 0);
            }

            SessionStore.getInstance(this).markAsRead(withJid);
        }
    }
}
