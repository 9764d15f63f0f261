/*
 * Shows a contact's detail card for the bare JID passed in the "jid" extra: name, phone number,
 * avatar and the other numbers stored under the same name. Its actions copy the number, text it,
 * call it, share the app by SMS, and add or remove the contact as a friend. onCreate binds
 * CoreService and works out the phone number; loadData, setupContent, initViews and initData build
 * the action bar, views and click handlers, and initViews registers a friend listener with the
 * service's friend manager. coreService, friendManager and addFriendsListener are shared by these
 * hooks, the click handlers and onDestroy, which unbinds and unregisters. The add/delete button's
 * label text doubles as the friendship state that onClick reads.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.aidl.IAddFriendsListener;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.ui.widget.ActionClickListener;
import com.renlelia.qixin.ui.widget.ActionItem;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.QuickActionMenu;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 查看名片
 */
public class PersonalVcardActivity extends JeActivity implements OnClickListener, OnLongClickListener, MessageCallback {
    private CircleImageView avatarView;
    private ImageView phoneIcon;
    private TextView nameView;
    private TextView phoneNumberView;
    private LinearLayout recommendLayout;
    private ActionItem copyItem;
    private QuickActionMenu copyPopup;
    String tag = PersonalVcardActivity.class.getSimpleName();
    ActionItem smsItem;
    QuickActionMenu smsPopup;
    TextView addFriendView;
    private ListView contactItemsList;
    private VcardContactAdapter contactAdapter;
    /**
     * Read only in loadData to pick the button's first label; after that the label text, not this
     * field, carries the friendship state.
     */
    private boolean isFriend = false;
    String jid;
    String phoneNumber;
    String name;
    /**
     * Replaced in setupContent by the numbers LocalContactStore lists under the contact's name,
     * and shown in contactItemsList through contactAdapter.
     */
    private List<String> friendPhones = new ArrayList<String>();

    List<String> phoneNumbers = new ArrayList<String>();
    private IAddFriendsListener addFriendsListener;
    IFriendManager friendManager;
    private View actionBarView;
    private static final Intent serviceIntent = new Intent();

    static {
        // Explicit component, so the bind always targets com.renlelia.qixin.CoreService inside the
        // com.renlelia.xyjt package.
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }
    /**
     * Never assigned in this class, but read by initViews and the click handlers, where calls on
     * it can throw RemoteException.
     */
    ICoreService coreService;
    private final ServiceConnection serviceConnection = new PersonalVcardServiceConnection(this);
    /**
     * True only when bindService returned true, so onDestroy calls unbindService only for a
     * binding that was actually made.
     */
    private boolean bound = false;

    @Override
    public void handleMessage(Message msg) {
        // Handles two message codes: 1 shows the add-success tip unless the activity is finishing,
        // and 2 switches the button label to delete_friend; other codes are ignored.
        if (msg.what == 1) {

            if (!isFinishing()) {
                CommonDialogs.showTipDialog(PersonalVcardActivity.this, getResources().getString(R.string.add_business_success), null);
            }

        } else if (msg.what == 2) {

            addFriendView.setText(getResources().getString(R.string.delete_friend));

        }
    }

    ActivityHandler messageHandler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card needs a running core service, so without one the user is sent to
        // WelcomeActivity and this activity finishes; none of the fields below are set on that
        // path.
        if (!JeApplication.isCoreServiceRunning(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {


            setContentView(R.layout.personal_vcard);
            // BIND_ADJUST_WITH_ACTIVITY lets the system adjust the service process's importance
            // along with this activity's visibility.
            bound = bindService(serviceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
            // parseBareAddress drops any resource part, so user@host/phone becomes user@host, the
            // key used by every later lookup.
            jid = StringUtils.parseBareAddress(this.getIntent().getStringExtra("jid"));
            phoneNumber = this.getIntent().getStringExtra("phonenum");//调用本activity传过来的号码
            // The extra is kept only when, with hyphens removed, it passes
            // ChatHelper.isDigitsOnly: 138-0000-0000 is tested as 13800000000 but kept with its
            // hyphens. An empty extra, or one that fails the test, is replaced by the number
            // LocalContactStore holds for jid.
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = LocalContactStore.getInstance(PersonalVcardActivity.this).getPhoneNumByJidOrContactId(jid);
            } else {
                if (!ChatHelper.isDigitsOnly(phoneNumber.replace("-", ""))) {
                    phoneNumber = LocalContactStore.getInstance(PersonalVcardActivity.this).getPhoneNumByJidOrContactId(jid);
                }


            }
            phoneNumbers.add(phoneNumber);
            isFriend = VcardStore.getInstance(PersonalVcardActivity.this).hasVcard(jid);
        }

    }

    @Override
    protected void loadData() {
        final ActionBar actionBar = this.getSupportActionBar();
        actionBarView = android.view.LayoutInflater.from(this).inflate(R.layout.actionbar_layout2, null);
        TextView title = (TextView) actionBarView.findViewById(R.id.titleText);
        title.setText(getResources().getString(R.string.detail_info));
        addFriendView = (TextView) actionBarView.findViewById(R.id.add_friend);
        // The friend button appears only when the version_type resource equals gzb, ignoring case.
        // INVISIBLE keeps its space in the action bar, and the label starts from isFriend.
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")) {
            addFriendView.setVisibility(View.VISIBLE);
            if (isFriend) {
                addFriendView.setText(getResources().getString(R.string.delete_friend));
            } else {
                addFriendView.setText(getResources().getString(R.string.add_friend));
            }
            addFriendView.setOnClickListener(this);
        } else {
            addFriendView.setVisibility(View.INVISIBLE);
        }

        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        this.enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    public void onDestroy() {
        // Unbinds only a binding that succeeded, and removes the friend listener only when
        // initViews obtained a manager; a RemoteException during removal is printed and ignored.
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        if (friendManager != null) {
            try {
                friendManager.removeAddFriendsListener(addFriendsListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupContent() {
        name = LocalContactStore.getInstance(PersonalVcardActivity.this).getNameByJidOrContactId(jid);
        nameView = (TextView) findView(R.id.name);

        // When no name is found, the name view falls back to the phone number and the vcard
        // section keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
            findView(R.id.vcard).setVisibility(View.VISIBLE);
        } else {
            nameView.setText(phoneNumber);

        }
        phoneNumberView = (TextView) findView(R.id.contact_phone_number);
        phoneNumberView.setText(phoneNumber);
        phoneIcon = (ImageView) findView(R.id.phone_icon);
        // namecard_dolayout shows only for version_type g, and only when LocalContactStore reports
        // no relationship with jid; every other case hides it with GONE.
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("g")) {
            findView(R.id.namecard_dolayout).setVisibility(LocalContactStore.getInstance(PersonalVcardActivity.this).hasRelationship(jid) ? View.GONE : View.VISIBLE);
        } else {
            findView(R.id.namecard_dolayout).setVisibility(View.GONE);
        }

        recommendLayout = (LinearLayout) findView(R.id.recommend_qixin_layout);
        avatarView = (CircleImageView) findView(R.id.avatarView);
        avatarView.setBackgroundColor(jid);
        avatarView.setCharacterview(true);
        avatarView.setTitleText(name);
        // Action id 0 ties this item to case 0 of the copy listener set in initData; the popup
        // stays hidden until onLongClick anchors it to a view and shows it.
        copyItem = new ActionItem(0, getResources().getString(R.string.copy),
                getResources().getDrawable(R.drawable.list_not_select));
        copyPopup = new QuickActionMenu(
                this, 0);
        copyPopup.setAnimStyle(4);
        copyPopup.addActionItem(copyItem);
        // Numbers are looked up by display name, not by jid, so the list holds every number stored
        // under that name.
        friendPhones = LocalContactStore.getInstance(PersonalVcardActivity.this).getPhoneNumsByName(name);//获取电话号码

        contactItemsList = (ListView) findView(R.id.contact_items_list);
        contactAdapter = new VcardContactAdapter(this, friendPhones);
        contactItemsList.setAdapter(contactAdapter);

    }

    @Override
    protected void initViews() {
        // If coreService is still null here, the NullPointerException is caught like a
        // RemoteException. friendManager then stays null and no listener is registered, so
        // onDestroy has nothing to remove.
        try {
            friendManager = coreService.getFriendManager();
            addFriendsListener = new PersonalAddFriendListener(this);
            // The listener is registered only with a non-null manager; onDestroy removes this same
            // instance.
            if (friendManager != null)
                friendManager.addAddFriendsListener(addFriendsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PersonalVcardActivity.this, LargeAvatarActivity.class);
                intent.putExtra("jid", jid);

                intent.putExtra("name", name);
                intent.putExtra("avatar_url", "no_avatar");
                intent.putExtra("token", PreferenceStore.getDownloadToken(PersonalVcardActivity.this));
                PersonalVcardActivity.this.startActivity(intent);
            }

        });
        recommendLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // The number is looked up again from jid instead of using phoneNumber, so a
                    // number passed in the intent extra plays no part in the invitation.
                    String phoneNum = LocalContactStore.getInstance(PersonalVcardActivity.this).getPhoneNumByJidOrContactId(jid);
                    // The sender's own name is the nickname stored for the logged-in user's bare
                    // JID; a RemoteException from the service skips the SMS entirely.
                    String ownJid = StringUtils
                            .parseBareAddress(coreService.getXmppConnection().getXmppUser());
                    String ownName = VcardHelper.getInstance(PersonalVcardActivity.this).getNickName(ownJid);
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.setData(Uri.parse("smsto:" + phoneNum));
                    String smsBody = ConfigUtils.getConfigValue(getApplicationContext(), "client.sms.shareApp");
                    // A non-empty client.sms.shareApp config value is sent as it is. Otherwise
                    // share_with_friends is formatted with the sender's nickname, or with
                    // unknown_name when that nickname is null.
                    String shareMsg = TextUtils.isEmpty(smsBody) ? String.format(getResources().getString(R.string.share_with_friends), ownName == null ? getResources().getString(R.string.unknown_name) : ownName) : smsBody;
                    sms.putExtra("sms_body", shareMsg);
                    try {
                        PersonalVcardActivity.this.startActivity(sms);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
        copyPopup.setOnActionClickListener(new ActionClickListener() {
            @Override
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            public void onActionSelected(QuickActionMenu source, int pos,
                                         int actionId) {
                switch (actionId) {
                    case 0:
                        // On Honeycomb or later the text is set as ClipData and then set again
                        // through the older text ClipboardManager; on earlier versions only the
                        // second call runs. The anchor is the TextView attached by onLongClick.
                        if (VersionUtils.isHoneycombOrLater()) {
                            android.content.ClipboardManager cm = (android.content.ClipboardManager) (getSystemService(Context.CLIPBOARD_SERVICE));
                            ClipData clip = ClipData.newPlainText(null,
                                    ((TextView) source.getAnchorView())
                                            .getText());
                            cm.setPrimaryClip(clip);
                        }
                        android.text.ClipboardManager textClipboard = (android.text.ClipboardManager) (getSystemService(Context.CLIPBOARD_SERVICE));
                        textClipboard.setText(((TextView) source.getAnchorView())
                                .getText());
                        CustomToast
                                .makeCustomText(
                                        PersonalVcardActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.copied_to_clipboard),
                                        Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;

                }
            }
        });
        phoneNumberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh item and popup are built on every tap; action id 1 matches case 1 below.
                smsItem = new ActionItem(1, getResources().getString(R.string.gsm_msg), getResources().getDrawable(R.drawable.list_not_select));
                smsPopup = new QuickActionMenu(PersonalVcardActivity.this,
                        0);
                smsPopup.setAnimStyle(4);
                smsPopup.addActionItem(smsItem);
                smsPopup.setOnActionClickListener(new ActionClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onActionSelected(QuickActionMenu source,
                                                 int pos, int actionId) {
                        switch (actionId) {
                            case 1: {

                                Intent sms = new Intent();
                                sms.setAction("android.intent.action.SENDTO");
                                // A null number shows the popup but sends nothing. The length test
                                // trims spaces, yet the untrimmed number goes into the URI:
                                // +8613800000000 has 14 characters and goes through
                                // stripCountryPrefix, while 13800000000 has 11 and is used as it
                                // is.
                                if (phoneNumber != null) {
                                    if (phoneNumber.trim().length() > 11) {
                                        sms.setData(Uri.parse("smsto:" + PhoneUtils.stripCountryPrefix(phoneNumber)));
                                    } else {
                                        sms.setData(Uri.parse("smsto:" + phoneNumber));
                                    }
                                    try {
                                        ActivityNavigator.startActivity(PersonalVcardActivity.this, sms);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                    }


                });
                smsPopup.setAnchorView(v);
                smsPopup.showAt(v);

            }
        });
        phoneNumberView.setOnLongClickListener(this);
        // Despite its name, this listener places a phone call. The first tap while needPhoneTip is
        // set only shows the cost dialog and clears the flag, so the call comes on a later tap. It
        // reads phoneNumber at tap time and strips spaces and hyphens, so 138 0000-0000 is dialled
        // as 13800000000.
        OnClickListener smsListener = new OnClickListener() {
            @Override

            public void onClick(View view) {

                if (PreferenceStore.needPhoneTip(PersonalVcardActivity.this)) {
                    CommonDialogs.showCostDialog(PersonalVcardActivity.this, phoneNumber);
                    PreferenceStore.setNeedPhoneTip(PersonalVcardActivity.this, false);
                } else {
                    String number = phoneNumber;
                    if (!TextUtils.isEmpty(number)) {
                        number = number.replace(" ", "").replace("-", "");
                        PhoneUtils.makeCall(PersonalVcardActivity.this, number);
                    } else {
                        CustomToast.makeCustomText(PersonalVcardActivity.this, getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        };

        // With the voice gateway enabled, CallActionUtils builds the listener from coreService,
        // phoneNumber, jid and name as they are when initData runs; otherwise the plain call
        // listener above is used.
        if (PreferenceStore.isVoiceGatewayEnabled(PersonalVcardActivity.this)) {
            phoneIcon.setOnClickListener(CallActionUtils.createCallListener(
                    PersonalVcardActivity.this, coreService,
                    phoneNumber, jid, name));
        } else {
            phoneIcon.setOnClickListener(smsListener);
        }

    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tab_back:
                ActivityNavigator.closeActivity(this);
                break;
            case R.id.add_friend:
                // The action is chosen from the label text. add_friend starts
                // PersonalVcardAddTask, delete_friend asks for confirmation with deleteListener as
                // the positive action, and any other text does nothing.
                if (addFriendView.getText().equals(getResources().getString(R.string.add_friend))) {
                    PersonalVcardAddTask task = new PersonalVcardAddTask(PersonalVcardActivity.this);
                    task.execute();
                } else if (addFriendView.getText().equals(getResources().getString(R.string.delete_friend))) {
                    CommonDialogs.showPositiveDialog(PersonalVcardActivity.this,
                            getResources().getString(R.string.go_on),
                            getResources().getString(R.string.delete_friend_text), deleteListener);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only a TextView with non-empty text opens the copy popup, anchored to that view so the
        // copy action reads its text.
        if ((v instanceof TextView)
                && (!((TextView) v).getText().equals(""))) {

            copyPopup.setAnchorView(v);
            copyPopup.showAt(v);
            return true;

        }
        // When no popup opens, returning false leaves the long press unconsumed, so the click
        // listener on the same view may also fire when the finger lifts.
        return false;
    }

    /**
     * Stops with a network_wrong toast when the XMPP connection reports it is not connected; if
     * that check itself throws RemoteException, the deletion goes ahead anyway.
     */
    View.OnClickListener deleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (!coreService.getXmppConnection().isConnected()) {
                    CustomToast
                            .makeCustomText(
                                    PersonalVcardActivity.this,
                                    getResources()
                                            .getString(R.string.network_wrong),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            // delFriends is a remote call, so it is handed to TaskExecutor as a Runnable; a
            // RemoteException there is only printed.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> jids = new ArrayList<String>();
                    jids.add(jid);
                    try {
                        coreService.getFriendManager().delFriends(jids);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The label flips to add_friend at once, without waiting for delFriends to finish or
            // succeed, so the next tap offers adding again.
            addFriendView.setText(getResources().getString(R.string.add_friend));

        }
    };

}
