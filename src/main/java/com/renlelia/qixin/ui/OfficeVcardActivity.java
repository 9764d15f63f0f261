/*
 * Shows one contact's card and lets the user chat, call, text, email, copy or view its details.
 * onCreate binds to the core service with an explicit component intent when a "jid" extra is
 * given. initViews then gets the managers from coreService, inflates the layout and starts
 * OfficeVcardTask in mode 0 or 1. setupContent and refreshView build the header and a list of rows
 * in profileItemsLayout from vcard and its tenement list; an optional Meta per row can hide it,
 * mask it, relabel it or change its category. Rows open menus through showContextMenu, whose
 * actionIds 0 to 4 match the five shared ActionItem fields, and call actions pick a SIP, GSM or
 * CallActionUtils path from the category string and the voice gateway preference. onDestroy
 * unsubscribes, removes the friend listener, unbinds, cancels the task and clears the rows.
 */
package com.renlelia.qixin.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.ExtAttr;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Meta;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.TenementInfo;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.ChatRoomCheckAllActivity;
import com.renlelia.qixin.ui.widget.ActionClickListener;
import com.renlelia.qixin.ui.widget.ActionItem;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.ContactMenuListener;
import com.renlelia.qixin.ui.widget.ContactMenuPopup;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.qixin.ui.widget.QuickActionMenu;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.LinkClickListener;
import com.renlelia.qixin.utils.LinkifyUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Card screen for one contact. It handles clicks for the action bar back and more buttons and the
 * avatar, ContactMenuListener callbacks from the more popup, and MessageCallback messages.
 */
public class OfficeVcardActivity extends JeActivity implements View.OnClickListener,
        ContactMenuListener , MessageCallback {

    /**
     * Tag passed to both Log and JeLog in this class.
     */
    static final String TAG = OfficeVcardActivity.class.getSimpleName();
    /**
     * Static explicit intent, so it is built once and shared by every instance of this activity;
     * the static block below fills in its component.
     */
    private static final Intent coreServiceIntent = new Intent();

    static {
        // Naming both the package and the class makes bindService target that exact service rather
        // than resolving by action.
        coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    /**
     * Container for the detail rows below the header. setupContent and refreshView clear it before
     * filling it, and it stays null until one of them runs, which is why onDestroy checks it for
     * null.
     */
    private LinearLayout profileItemsLayout;

    /**
     * Bare JID of the shown contact, with the resource removed in onCreate; it stays null when the
     * activity starts without a "jid" extra.
     */
    String contactJid;

    /**
     * 是否是从聊天室成员列表直接跳转到名片页面
     */
    private boolean fromRoomMoreMember;

    /**
     * Custom action bar view inflated in loadData; showMorePopup also uses it as the anchor for
     * the more popup.
     */
    View actionBarView;
    /**
     * Created in initViews for contactJid; refreshState is called once after creation and again
     * each time the popup is opened from tab_more.
     */
    ContactMenuPopup morePopupMenu;

    /**
     * Assigned only in refreshView, where its visibility depends on version_type.
     */
    private LinearLayout notFriendLayout;

    private CircleImageView avatarImage;
    private TextView nameText;
    private ImageView sexView;
    private TextView signatureText;
    private LinearLayout bottomLeftLayout;
    LinearLayout bottomRightLayout;
    /**
     * Bottom-right free call button text and icon, set in setupContent.
     */
    TextView callText;
    ImageView callIcon;

    /**
     * Five menu items shared by every context menu on this screen. Their ids 0 to 4 are the
     * actionId values matched by the switch in showContextMenu, so changing an id changes what
     * that item does.
     */
    ActionItem copyItem;
    ActionItem checkViewItem;
    ActionItem callItem;
    ActionItem msgItem;
    ActionItem emailItem;

    /**
     * Remote interfaces; every call on them can throw RemoteException. coreService must be set
     * before initViews runs, because initViews dereferences it with no null check.
     */
    ICoreService coreService;
    IXmppConnection xmppConnection;
    IVcardManager vcardManager;
    IFriendManager friendManager;
    private ISipPhoneManager sipPhoneManager;
    /**
     * The card being shown. setupContent, refreshView, startChat, the avatar click and the call
     * listeners all dereference it, so they need it to be non-null.
     */
    Vcard vcard;

    ProgressLayout progressLayout;

    /**
     * Started in initViews. The back key and onDestroy cancel it and set this field to null, so a
     * later check sees no task.
     */
    OfficeVcardTask loadVcardTask = null;

    String placeholder = "";

    private OfficeNetworkListener handler = new OfficeNetworkListener(this);
    /**
     * Created and registered with friendManager in initViews, then removed in onDestroy; the same
     * instance must reach both calls for the removal to match.
     */
    private OfficeAddFriendListener addFriendsListener;

    /**
     * Only message code 2 is handled. It shows a cancelable dialog with add_business_success2
     * formatted with the contact's nick name. Any other code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Skipped while finishing, because the dialog needs a live window, and skipped
                // before the card has loaded, because the nick name comes from vcard.
                if (!isFinishing() && vcard != null) {
                    CommonDialogs.showCancelableMessage(this, String.format(getResources().getString(R.string.add_business_success2), vcard.getNickName()) , true);
                }
                break;
        }
    }

    /**
     * Sets up the shared menu items and, when a "jid" extra is present, binds to the core service
     * and reads the room-member flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // When the core service is not running, the user is sent to WelcomeActivity and this
        // activity finishes. The early return skips the menu items and the binding, so onDestroy
        // later finds bound false and every manager null.
        if (!JeApplication.isCoreServiceRunning(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        // The first argument of each ActionItem is the actionId that showContextMenu switches on:
        // 0 copy, 1 view, 2 SMS, 3 call, 4 email.
        copyItem = new ActionItem(0, getResources().getString(R.string.copy), getResources().getDrawable(R.drawable.list_not_select));
        checkViewItem = new ActionItem(1, getResources().getString(R.string.checkview), getResources().getDrawable(R.drawable.list_not_select));
        msgItem = new ActionItem(2, getResources().getString(R.string.menu_msg), getResources().getDrawable(R.drawable.list_not_select));
        callItem = new ActionItem(3, getResources().getString(R.string.menu_call), getResources().getDrawable(R.drawable.list_not_select));
        emailItem = new ActionItem(4, getResources().getString(R.string.send_email), getResources().getDrawable(R.drawable.list_not_select));

        // Without a "jid" extra no bind happens here, and contactJid stays null.
        if (getIntent().getStringExtra("jid") != null){
            // parseBareAddress drops any resource part, so "user@host/phone" becomes "user@host",
            // and every later lookup uses the bare form.
            contactJid = StringUtils.parseBareAddress(getIntent().getStringExtra("jid"));
            // BIND_ADJUST_WITH_ACTIVITY ties the service's importance to this activity's
            // visibility. The result is kept in bound so that onDestroy unbinds only after a
            // successful bind.
            bound = bindService(coreServiceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
            // Defaults to false; startChat uses it to choose between the room member view and a
            // direct chat.
            fromRoomMoreMember = getIntent().getBooleanExtra("from_room_more_member", false);
        }
    }

    /**
     * Installs the custom action bar with a back button, a title and, depending on the build, a
     * more button. initViews calls it right after setContentView.
     */
    @Override
    protected void loadData(){
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout6, null);
        final ActionBar ab = getSupportActionBar();
        ab.setCustomView(actionBarView);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        enforceCustomViewMatchActionbar(actionBarView);

        // The back button is handled in onClick under tab_back.
        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(R.string.detail_info);

        // When version_type is "yyy", the more button is made INVISIBLE, so it keeps its space,
        // and gets no listener, so the popup cannot be opened.
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            actionBarView.findViewById(R.id.tab_more).setVisibility(View.INVISIBLE);
        } else {
            actionBarView.findViewById(R.id.tab_more).setVisibility(View.VISIBLE);
            actionBarView.findViewById(R.id.tab_more).setOnClickListener(this);
        }
    }

    /**
     * Releases resources in this order: contact unsubscribe, friend listener removal, unbinding,
     * task cancellation, row clearing. The two remote calls share one try block, so a
     * RemoteException from unSubscribe skips the listener removal, but the unbinding and later
     * steps still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The null checks cover an early return in onCreate or a service that never connected,
            // when no manager was obtained.
            if(coreService != null && coreService.getContactManager() != null) {
                coreService.getContactManager().unSubscribe(contactJid);
            }
            if(handler!=null && sipPhoneManager != null){
            }
            if (friendManager != null){
                friendManager.removeAddFriendsListener(addFriendsListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reset to false after unbinding so a second pass cannot unbind twice.
        if(bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        // cancel(true) allows the worker thread to be interrupted; the field is then set to null
        // so the back key handler does not cancel it again.
        if(loadVcardTask != null && !loadVcardTask.isCancelled()){
            JeLog.d(TAG, "cancel LoadVcardInfoAsyncTask when onDestory() called!");
            loadVcardTask.cancel(true);
            loadVcardTask = null;
        }
        // Null when neither setupContent nor refreshView ran, for example after the early return
        // in onCreate.
        if(profileItemsLayout != null){
            profileItemsLayout.removeAllViews();
        }
    }

    /**
     * The back key cancels a running card load before the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(loadVcardTask != null && !loadVcardTask.isCancelled()){
                JeLog.d(TAG, "cancel LoadVcardInfoAsyncTask when Back Button is pressed!");
                loadVcardTask.cancel(true);
                loadVcardTask = null;
            }
        }

        // The event is still passed to the superclass, so back keeps its normal behaviour after
        // the cancel.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        // do nothing
    }

    /**
     * Builds the header, the bottom chat and call buttons and the detail rows from vcard, which
     * must be loaded. Rows are added in this order: work cell, company email, then each tenement
     * with its extra attributes, then a closing divider.
     */
    @Override
    protected void setupContent() {
        nameText = findView(R.id.name_text);
        // Shows the nick name alone, or "nick(eng)" when an English name is present; for example,
        // nick "Li" with English name "Leo" shows "Li(Leo)".
        nameText.setText(TextUtils.isEmpty(vcard.getEngName()) ? vcard.getNickName()
                : vcard.getNickName() + "(" + vcard.getEngName() + ")");
        // A long press on non-empty text offers copy and view. It returns false, so the press is
        // not consumed.
        nameText.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                TextView textLoad = (TextView) v;
                if (!TextUtils.isEmpty(textLoad.getText())){
                    List<ActionItem> items = new ArrayList<ActionItem>();
                    items.add(copyItem);
                    items.add(checkViewItem);
                    showContextMenu(v, items);
                }
                return false;
            }
        });

        // This card belongs to another contact, so the own-card button is hidden.
        findView(R.id.namecard_bottom_myvcard).setVisibility(View.GONE);
        bottomLeftLayout = (LinearLayout) findView(R.id.namecard_bottom_left);
        // Tapping the bottom-left area logs an analytics event, then startChat opens the chat and
        // closes this screen.
        bottomLeftLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                MobclickAgent.onEvent(OfficeVcardActivity.this, "start_session");
                startChat(contactJid);
            }
        });
        bottomRightLayout = (LinearLayout) findView(R.id.namecard_bottom_right);
        callIcon = (ImageView) bottomRightLayout
                .findViewById(R.id.namecard_bottom_right_icon);
        callIcon.setImageResource(R.drawable.icon_nacard_call_n);
        callText = (TextView) bottomRightLayout
                .findViewById(R.id.namecard_bottom_right_text);
        callText.setText(getResources().getString(R.string.namecard_free_call));

        // The tag holds the vcard's SIP account with category "callNumSIP"; ipCallClickListener
        // reads entry.phoneNum from this tag to place the call.
        bottomRightLayout.setTag(new OfficePhoneEntry(OfficeVcardActivity.this ,vcard.getSipAccount(), "callNumSIP"));
        bottomRightLayout.setOnClickListener(ipCallClickListener);

        avatarImage = findView(R.id.avatarView);
        String avatarUrl = vcard.getAvatarUrl();
        Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(this, vcard.getJid(), vcard.getNickName());
        // The drawable built from the JID and nick name is passed to the loader as the placeholder
        // for avatarUrl.
        GlideImageLoader.loadImage(this, avatarImage, defaultAvatar, avatarUrl);
        sexView = findView(R.id.sex_view);
        signatureText = findView(R.id.signature_text);
        signatureText.setText(vcard.getSignatrue());
        signatureText.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                TextView textLoad = (TextView) v;
                if (!TextUtils.isEmpty(textLoad.getText())){
                    List<ActionItem> items = new ArrayList<ActionItem>();
                    items.add(copyItem);
                    items.add(checkViewItem);
                    showContextMenu(v, items);
                }
                return false;
            }
        });

        // A sex value of "1" selects the boy icon and any other value selects the girl icon;
        // getSex must not return null here.
        sexView.setImageResource(vcard.getSex().equals("1") ? R.drawable.icon_boy : R.drawable.icon_girl);

        avatarImage.setOnClickListener(this);

        profileItemsLayout = (LinearLayout) findView(R.id.profile_items_layout);
        // Cleared first so that calling this again does not duplicate rows.
        profileItemsLayout.removeAllViews();

        // Work cell row with category "callNum" and phone type 1. A Meta stored under "mobile" can
        // hide it, mask it or relabel it. Passing true to addTenementItems afterwards also adds
        // each tenement's extra attributes under its company row.
        addPhoneItem(getResources().getString(R.string.mycard_cell), vcard.getWorkCell().getPhoneNum(), "callNum", 1, vcard.getMetaMap().get("mobile"));

        // Company email row, shaped by the Meta stored under "email".
        addEmailItem(vcard.getCompanyEmail(), vcard.getMetaMap().get("email"));

        // add company or extAttrs
        addTenementItems(true);

        // Closing divider after the last row.
        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
    }

    /**
     * Adds an email row unless its Meta has show mode "hide" or the address is empty or the
     * literal text "null". When a Meta is given, its show mode must be non-null, because equals is
     * called on it.
     */
    private void addEmailItem(final String email, final Meta meta) {
        if(meta != null){
            if(meta.getShowMode().equals("hide")){
                //不显示内容
                return;
            }
        }
        // The literal "null" string counts as empty, so the row is skipped in that case too.
        if (!TextUtils.isEmpty(email) && !email.equals("null")) {
            getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
            View item = getLayoutInflater().inflate(R.layout.vcard_item, null);

            // The label comes from the Meta display name when it is non-empty; otherwise the
            // default email label is used.
            if(meta != null && !TextUtils.isEmpty(meta.getDn())){
                ((TextView)item.findViewById(R.id.phone_tip)).setText(meta.getDn());
            }else{
                ((TextView)item.findViewById(R.id.phone_tip)).setText(R.string.myvcard_email);
            }

            ((ImageView)item.findViewById(R.id.oper_icon)).setImageResource(R.drawable.vcard_email_selector);
            // Tapping the icon opens a mailto: intent with the real address, even on a masked row.
            // When no app handles ACTION_SENDTO, the exception is caught and a toast is shown
            // instead.
            item.findViewById(R.id.oper_icon).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    MobclickAgent.onEvent(OfficeVcardActivity.this, "SendEMail");
                    try{
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("mailto:" + email));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        CustomToast.makeCustomText(
                                OfficeVcardActivity.this,
                                getResources().getString(
                                        R.string.cannot_sendmail), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // In mask mode the row shows ChatHelper's placeholder instead of the address.
            if(meta != null && meta.getShowMode().equals("mask")){
                ((TextView) item.findViewById(R.id.phone_number_text)).setText(ChatHelper.getMaskPlaceholder(email));
            }else{
                ((TextView) item.findViewById(R.id.phone_number_text)).setText(email);
            }
            // The real address is kept in the tag. Action 4 in showContextMenu prefers a String
            // tag over the shown text, so emailing still works when the row is masked.
            item.findViewById(R.id.phone_number_text).setTag(email);
            item.findViewById(R.id.phone_number_text).setOnLongClickListener(new OnLongClickListener() {

                public boolean onLongClick(View v) {
                    TextView textLoad = (TextView) v;
                    if (!TextUtils.isEmpty(textLoad.getText())){
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        items.add(emailItem);
                        // Masked rows offer only the email action, so the placeholder text is
                        // never offered for copy or view.
                        if(meta == null || !meta.getShowMode().equals("mask")){
                            items.add(copyItem);
                            items.add(checkViewItem);
                        }
                        showContextMenu(v, items);
                    }
                    return false;
                }
            });
            profileItemsLayout.addView(item);
        }
    }

    /**
     * Adds one detail row; it is used for phones, URLs and plain values. The category chooses the
     * behaviour: a category starting with "callNum" makes the row callable with an icon, "url"
     * turns the text into links, and anything else shows plain text. phoneType goes into PhoneNum
     * and later decides the call path and the number formatting.
     */
    private void addPhoneItem(String tips, String phoneNumber, String cateStr,
                              int phoneType, final Meta meta) {

        if(meta != null){
            if(meta.getShowMode().equals("hide")){
                //不显示内容
                return;
            }
        }
        // Empty numbers and the literal "null" string add no row and no divider.
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("null")) {
            getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
            View item = getLayoutInflater().inflate(R.layout.vcard_item, null);
            final TextView phoneNumberText = (TextView) item.findViewById(R.id.phone_number_text);
            if(meta != null && !TextUtils.isEmpty(meta.getDn())){
                ((TextView)item.findViewById(R.id.phone_tip)).setText(meta.getDn());
            }else{
                ((TextView) item.findViewById(R.id.phone_tip)).setText(tips);
            }
            // The placeholder replaces only the shown text. The real number still reaches PhoneNum
            // and the tags below, so calls and SMS use it.
            if(meta != null && meta.getShowMode().equals("mask")){
                phoneNumberText.setText(ChatHelper.getMaskPlaceholder(phoneNumber));
            }else{
                phoneNumberText.setText(phoneNumber);
            }
            // A non-empty Meta category overrides the argument. For example, a jobNumber attribute
            // passed as "normal" becomes callable when its Meta category is "callNumGSM".
            if(meta != null && !TextUtils.isEmpty(meta.getCategory())){
                cateStr = meta.getCategory();
            }
            // startsWith lets "callNum", "callNumSIP" and "callNumGSM" all reach this branch.
            if (!TextUtils.isEmpty(cateStr) && cateStr.startsWith("callNum")) {

                ImageView callIcon = (ImageView) item.findViewById(R.id.oper_icon);
                callIcon.setVisibility(View.VISIBLE);

                PhoneNum phoneNum = new PhoneNum(phoneNumber, phoneType);
                // The icon's tag carries the number, its type and the category, and the call
                // listeners read their entry from it.
                callIcon.setTag(new OfficePhoneEntry(OfficeVcardActivity.this, phoneNum, cateStr));
                // With the voice gateway on, "callNumSIP" uses the SIP listener and "callNumGSM"
                // uses the GSM listener. Any other callable category goes to SIP only for a type 9
                // number in a "yyy" build, and otherwise gets the listener returned by
                // CallActionUtils.startCall.
                if (PreferenceStore.isVoiceGatewayEnabled(this)) {
                    // check if it is sip account
                    if (cateStr.equals("callNumSIP")) {
                        callIcon.setOnClickListener(sipCallClickListener);
                    }
                    else if (cateStr.equals("callNumGSM")) {
                        callIcon.setOnClickListener(gsmCallClickListener);
                    } else {
                        boolean isWorkLine = false;
                        if (getResources().getString(R.string.version_type).equalsIgnoreCase(
                                "yyy")) {
                            // Outside "yyy" builds, isWorkLine stays false whatever the type.
                            isWorkLine = phoneType == 9;
                        }
                        if (isWorkLine) {
                            callIcon.setOnClickListener(sipCallClickListener);
                        } else {
                            // The five-argument startCall overload is used here as a listener
                            // factory; showContextMenu calls a six-argument overload directly.
                            callIcon.setOnClickListener(CallActionUtils.startCall(this, coreService, phoneNum.getPhoneNum(), contactJid, vcard.getNickName()));
                        }

                    }
                }
                else {
                    // With the voice gateway off, a SIP category gets no icon listener, and every
                    // other callable category dials through the GSM listener.
                    if (cateStr.equals("callNumSIP")) {
                        CustomToast.makeCustomTextRes(this, R.string.str_call_limit,
                                Toast.LENGTH_SHORT);
                    } else {
                        callIcon.setOnClickListener(gsmCallClickListener);
                    }
                }

                // The text view gets its own entry with the same data, because showContextMenu
                // reads the call and SMS numbers from the anchor's tag.
                phoneNumberText.setTag(new OfficePhoneEntry(OfficeVcardActivity.this ,phoneNum, cateStr));
                // A tap on non-empty text opens a menu with call and message, plus copy and view
                // unless the row is masked.
                phoneNumberText.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        TextView textLoad = (TextView) v;
                        if (!TextUtils.isEmpty(textLoad.getText())){
                            List<ActionItem> items = new ArrayList<ActionItem>();
                            items.add(callItem);
                            items.add(msgItem);
                            if(meta == null || !meta.getShowMode().equals("mask")){
                                items.add(copyItem);
                                items.add(checkViewItem);
                            }
                            showContextMenu(v, items);
                        }
                    }
                });

                // A long press opens the same menu without checking for empty text, and returns
                // true so that it is consumed and no tap follows.
                phoneNumberText.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        items.add(callItem);
                        items.add(msgItem);
                        if (meta == null || !meta.getShowMode().equals("mask")) {
                            items.add(copyItem);
                            items.add(checkViewItem);
                        }
                        showContextMenu(v, items);
                        return true;
                    }
                });
            } else if (!TextUtils.isEmpty(cateStr) && cateStr.equals("url")) {
                // URL rows hide the icon with INVISIBLE, so the row keeps its space.
                item.findViewById(R.id.oper_icon).setVisibility(View.INVISIBLE);
                phoneNumberText.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        if (meta == null || !meta.getShowMode().equals("mask")) {
                            items.add(copyItem);
                            items.add(checkViewItem);
                        }
                        showContextMenu(v, items);
                        return false;
                    }
                });

                // Links are added only when there is no Meta or the show mode is "show"; masked
                // rows stay plain text. A tapped link opens WebViewActivity with the link in the
                // "url" extra.
                if (meta == null || meta.getShowMode().equals("show")) {
                    LinkifyUtils.addLinks(phoneNumberText, 1);
                    LinkifyUtils.setOnLinkClickListener(new LinkClickListener() {
                        public void onLinkClicked(String link, String text) {
                            Intent intent = new Intent(OfficeVcardActivity.this, WebViewActivity.class);
                            intent.putExtra("url", link);
                            ActivityNavigator.startActivity(OfficeVcardActivity.this, intent);
                        }
                    });
                }
            }else {
                // Other categories show plain text, with copy and view offered only when the row
                // is not masked.
                item.findViewById(R.id.oper_icon).setVisibility(View.INVISIBLE);
                phoneNumberText.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        if (meta == null || !meta.getShowMode().equals("mask")) {
                            items.add(copyItem);
                            items.add(checkViewItem);
                        }
                        showContextMenu(v, items);
                        return false;
                    }
                });
            }
            profileItemsLayout.addView(item);
        }
    }

    /**
     * Adds a department row under a company. When the row is not masked, taps on the detail
     * button, on the text or on the row open DepartmentInfoActivity for tid and the shown contact.
     * A masked row hides the button and gets no tap listeners.
     */
    private void addDepartmentItem(final String departmentInfo, final String tid, final Meta meta) {
        if(meta != null){
            if(meta.getShowMode().equals("hide")){
                //不显示内容
                return;
            }
        }
        // Unlike phone and email rows, only an empty value is skipped here; the literal "null"
        // text is still shown.
        if (!TextUtils.isEmpty(departmentInfo)) {
            getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
            ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.position_listitem, null);
            TextView positionTipsText = (TextView) item.findViewById(R.id.departmentTips);
            Button positionDetailBtn = (Button) item.findViewById(R.id.detail);
            positionTipsText.setVisibility(View.VISIBLE);
            if(meta != null && !TextUtils.isEmpty(meta.getDn())){
                positionTipsText.setText(meta.getDn());
            }else{
                positionTipsText.setText(R.string.department);
            }

            final TextView positionText = (TextView) item.findViewById(R.id.departmentText);
            positionText.setVisibility(View.VISIBLE);
            // Masking also hides the detail button, so the department page cannot be opened from a
            // masked row.
            if(meta != null && meta.getShowMode().equals("mask")){
                positionText.setText(ChatHelper.getMaskPlaceholder(departmentInfo));
                positionDetailBtn.setVisibility(View.GONE);
            }else{
                positionDetailBtn.setVisibility(View.VISIBLE);
                positionText.setText(departmentInfo);
                positionDetailBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        startActivity(DepartmentInfoActivity.createIntent(OfficeVcardActivity.this, tid, contactJid));
                    }
                });
                positionText.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        startActivity(DepartmentInfoActivity.createIntent(OfficeVcardActivity.this, tid, contactJid));
                    }
                });
                item.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        startActivity(DepartmentInfoActivity.createIntent(OfficeVcardActivity.this, tid, contactJid));
                    }
                });
            }

            // The long press menu offers copy and view even on masked rows, and copy takes the
            // shown text, which is the placeholder in that case.
            positionText.setOnLongClickListener(new OnLongClickListener() {

                public boolean onLongClick(View v) {
                    TextView textLoad = (TextView) v;
                    if (!TextUtils.isEmpty(textLoad.getText())){
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        items.add(copyItem);
                        items.add(checkViewItem);
                        showContextMenu(v, items);
                    }
                    return false;
                }
            });
            profileItemsLayout.addView(item);
        }
    }

    /**
     * Adds a job title row using the same layout as the department row, but without detail
     * navigation; "hide" or an empty value adds nothing.
     */
    private void addPositionItem(String positionInfo, Meta meta) {
        if(meta != null){
            if(meta.getShowMode().equals("hide")){
                //不显示内容
                return;
            }
        }
        if (!TextUtils.isEmpty(positionInfo)) {
            getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
            ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.position_listitem, null);
            TextView positionTipsText = (TextView) item.findViewById(R.id.departmentTips);
            positionTipsText.setVisibility(View.VISIBLE);
            if(meta != null && !TextUtils.isEmpty(meta.getDn())){
                positionTipsText.setText(meta.getDn());
            }else{
                positionTipsText.setText(R.string.position);
            }

            final TextView positionText = (TextView) item.findViewById(R.id.departmentText);
            positionText.setVisibility(View.VISIBLE);

            // In mask mode only the placeholder is shown; the long press below still copies
            // whatever text is displayed.
            if(meta != null && meta.getShowMode().equals("mask")){
                positionText.setText(ChatHelper.getMaskPlaceholder(positionInfo));
            }else{
                positionText.setText(positionInfo);
            }
            positionText.setOnLongClickListener(new OnLongClickListener() {

                public boolean onLongClick(View v) {
                    TextView textLoad = (TextView) v;
                    if (!TextUtils.isEmpty(textLoad.getText())){
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        items.add(copyItem);
                        items.add(checkViewItem);
                        showContextMenu(v, items);
                    }
                    return false;
                }
            });
            profileItemsLayout.addView(item);
        }
    }

    /**
     * 由{@link #vcard}刷新界面
     */
    final void refreshView(){
        // Unlike setupContent, it adds no phone or email rows and no bottom buttons, and it lists
        // only company rows without their details. It also shows the not-friend layout for builds
        // other than "yyy". vcard must be loaded.
        profileItemsLayout = (LinearLayout) findView(R.id.profile_items_layout);
        profileItemsLayout.removeAllViews();

        nameText = findView(R.id.name_text);
        nameText.setText(TextUtils.isEmpty(vcard.getEngName()) ? vcard.getNickName()
                : vcard.getNickName() + "(" + vcard.getEngName() + ")");
        nameText.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                TextView textLoad = (TextView) v;
                if (!TextUtils.isEmpty(textLoad.getText())){
                    List<ActionItem> items = new ArrayList<ActionItem>();
                    items.add(copyItem);
                    items.add(checkViewItem);
                    showContextMenu(v, items);
                }
                return false;
            }
        });

        avatarImage = (CircleImageView) findView(R.id.avatarView);
        String avatarUrl = vcard.getAvatarUrl();
        Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(this, vcard.getJid(), vcard.getNickName());
        GlideImageLoader.loadImage(this, avatarImage, defaultAvatar, avatarUrl);
        sexView = findView(R.id.sex_view);
        signatureText = findView(R.id.signature_text);
        signatureText.setText(vcard.getSignatrue());
        signatureText.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                TextView textLoad = (TextView) v;
                if (!TextUtils.isEmpty(textLoad.getText())){
                    List<ActionItem> items = new ArrayList<ActionItem>();
                    items.add(copyItem);
                    items.add(checkViewItem);
                    showContextMenu(v, items);
                }
                return false;
            }
        });

        sexView.setImageResource(vcard.getSex().equals("1") ? R.drawable.icon_boy
                : R.drawable.icon_girl);

        avatarImage.setOnClickListener(this);

        // false adds only the company rows and leaves out the extra attributes.
        addTenementItems(false);
        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);

        // The action layout is hidden; the not-friend layout is INVISIBLE in "yyy" builds and
        // VISIBLE otherwise.
        notFriendLayout = (LinearLayout) findView(R.id.notfriend_layout);
        findView(R.id.namecard_dolayout).setVisibility(View.GONE);
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            notFriendLayout.setVisibility(View.INVISIBLE);
        } else {
            notFriendLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For each tenement in vcard, adds a divider and a company row whose icon URL comes from
     * TenementDao by tid, with a placeholder built from the tid. When addDetailForCompany is true,
     * each extra attribute of that tenement is then added below its company row. Attributes of
     * type 1 are dispatched by id; all other attributes are dispatched by category.
     */
    private void addTenementItems(boolean addDetailForCompany) {

        // Makes the container visible before rows are added, in case it was GONE.
        if (profileItemsLayout.getVisibility() == View.GONE) {
            profileItemsLayout.setVisibility(View.VISIBLE);
        }

        for (TenementInfo tenementInfo : vcard.getTenementList()) {

            getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);

            ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.company_listitem,
                    null);

            CircleImageView iconView = (CircleImageView) item.findViewById(R.id.tenementIconView);
            iconView.setVisibility(View.VISIBLE);
            // The icon URL is looked up by tid rather than taken from TenementInfo.
            String avatarUrl = TenementDao.getInstance(this).getIcon(tenementInfo.getTid());
            Drawable currentAvatarPlaceHolder = AvatarUtils.createAvatarDrawable(OfficeVcardActivity.this, true, tenementInfo.getTid(), "");
            GlideImageLoader.loadImage(this, iconView, currentAvatarPlaceHolder, avatarUrl);
            TextView companyText = (TextView) item.findViewById(R.id.companyText);
            companyText.setVisibility(View.VISIBLE);
            companyText.setText(tenementInfo.getCompanyName());
            companyText.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    TextView textLoad = (TextView) v;
                    if (!TextUtils.isEmpty(textLoad.getText())){
                        List<ActionItem> items = new ArrayList<ActionItem>();
                        items.add(copyItem);
                        items.add(checkViewItem);
                        showContextMenu(v, items);
                    }
                    return false;
                }
            });

            profileItemsLayout.addView(item);

            if (addDetailForCompany) {
                // Type 1 ids "orgunit", "position" and "workEmail" get their own row builders, and
                // continue skips the phone mapping below. "orgunit" shows the tenement's
                // department rather than the attribute's own value.
                for (ExtAttr extAttr : tenementInfo.getExtAttrs()) {
                    if (extAttr.getType() == 1) {
                        if (extAttr.getId().equals("orgunit")) {
                            String positionValue = tenementInfo.getDepartment();
                            addDepartmentItem(positionValue, tenementInfo.getTid(), tenementInfo.getMetaMap().get("orgunit"));
                            continue;
                        }
                        if (extAttr.getId().equals("position")) {
                            String positionValue = extAttr.getValue();
                            addPositionItem(positionValue, tenementInfo.getMetaMap().get("position"));
                            continue;
                        }
                        if (extAttr.getId().equals("workEmail")) {
                            addEmailItem(extAttr.getValue(), tenementInfo.getMetaMap().get("workEmail"));
                            continue;
                        }

                        // Maps the remaining type 1 ids to a label, a category and a phone type:
                        // "telephone" gives callNum with type 8, "jobNumber" gives normal with
                        // type 15, "extTelephone" gives callNum with type 9. Any other id gets an
                        // empty label, "normal" and type 8, so its label shows only when its Meta
                        // has a display name.
                        int attrType;
                        String TYpe = "";
                        String category = "normal";
                        if (extAttr.getId().equals("telephone")) {
                            TYpe = getResources().getString(R.string.mycard_voice);
                            category = "callNum";
                            attrType = 8;
                        } else if (extAttr.getId().equals("jobNumber")) {
                            TYpe = getResources().getString(R.string.mycard_jobnumber);
                            category = "normal";
                            attrType = 15;
                        } else if (extAttr.getId().equals("extTelephone")) {
                            TYpe = getResources().getString(R.string.mycard_work_pager);
                            category = "callNum";
                            attrType = 9;
                        } else {
                            attrType = 8;
                        }

                        // The Meta is looked up by attribute id in the tenement's own meta map,
                        // not in the vcard's map.
                        addPhoneItem(TYpe, extAttr.getValue(), category, attrType, tenementInfo.getMetaMap().get(extAttr.getId()));
                    } else {
                        // For other attributes, category "email" builds an email row; any other
                        // category builds a row labelled with the attribute's display name and
                        // phone type 15. getCategory must not return null.
                        if (extAttr.getCategory().equals("email")) {
                            addEmailItem(extAttr.getValue(),tenementInfo.getMetaMap().get(extAttr.getId()));
                        } else {
                            addPhoneItem(extAttr.getDn(), extAttr.getValue(),
                                    extAttr.getCategory(), 15, tenementInfo.getMetaMap().get(extAttr.getId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a conversation with jid and closes this screen. Coming from the room member list, it
     * opens ChatRoomCheckAllActivity with the contact's XMPP URI and the vcard_start_chat flag;
     * otherwise ChatHelper opens ChatActivity with the nick name, which needs vcard.
     */
    void startChat(String jid) {

        if(fromRoomMoreMember){
            Intent intent = new Intent(this, ChatRoomCheckAllActivity.class);
            intent.setData(Contact.makeXmppUri(StringUtils.parseBareAddress(jid)));
            intent.putExtra("vcard_start_chat", true);
            startActivity(intent);
            finish();
        }else{
            ChatHelper.startChatActivity(this, ChatActivity.class, jid, vcard.getNickName(), 1);

            finish();
        }
    }

    /**
     * Gets the managers, registers the friend listener, creates the more popup, sets the content,
     * installs the action bar and starts the card load. coreService must be set first. A
     * RemoteException at any step is logged and skips every later step, including setContentView.
     */
    @Override
    protected void initViews() {
        try {
            this.xmppConnection = coreService.getXmppConnection();
            this.sipPhoneManager = coreService.getSipPhoneManager();
            vcardManager = coreService.getVcardManager();
            friendManager = coreService.getFriendManager();
            addFriendsListener = new OfficeAddFriendListener(this);
            if (friendManager != null){
                friendManager.addAddFriendsListener(addFriendsListener);
            }

            // The popup is created before setContentView; it needs only this activity, contactJid
            // and the dismiss listener.
            morePopupMenu = new ContactMenuPopup(this, contactJid, dismissClickListener);
            morePopupMenu.refreshState();

            setContentView(R.layout.activity_namecard);
            loadData();

            progressLayout = (ProgressLayout) findView(R.id.progress_layout);

            // The task gets this activity and coreService. The mode chosen below is 0 when the
            // contact is a companion of the logged-in user or a card is already stored, and 1 only
            // when the contact is not a companion and no card is stored.
            loadVcardTask = new OfficeVcardTask(this,coreService);
            // The companion check compares the current bare XMPP user with contactJid through
            // TenementMemberDao.
            if(!TenementMemberDao.getInstance(this).isCompanion(xmppConnection.getBareXmppUser(), contactJid)){
                if(!VcardStore.getInstance(this).hasVcard(contactJid)){
                    loadVcardTask.setMode(1);
                }else{
                    loadVcardTask.setMode(0);
                }
            }else{
                loadVcardTask.setMode(0);
            }
            // Each load runs on a newly created cached thread pool, off the main thread.
            loadVcardTask.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the action bar back and more buttons and the avatar tap; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                MobclickAgent.onEvent(this, "tab_back_OfficeVcard");
                finish();
                break;
            case R.id.tab_more:
                // The popup state is refreshed on every open, after it is shown.
                showMorePopup(this);
                morePopupMenu.refreshState();
                break;
            case R.id.avatarView:
                // Opens the large avatar view with the JID, nick name, avatar URL, download token
                // and server address pairs; vcard must be loaded.
                Intent intent = new Intent(this, LargeAvatarActivity.class);
                intent.putExtra("jid", contactJid);
                intent.putExtra("name",vcard.getNickName());
                intent.putExtra("avatar_url", vcard.getAvatarUrl());
                intent.putExtra("token", PreferenceStore.getDownloadToken(this));
                intent.putCharSequenceArrayListExtra("addr_pair", (ArrayList) JeApplication.serverAddr.getAddrPairList());
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    /**
     * Shows a QuickActionMenu anchored to view, with the items in the order given. The selected
     * actionId decides the action: 0 copies, 1 shows the text full screen, 2 sends an SMS, 3
     * calls, 4 emails.
     */
    private void showContextMenu(final View view, final List<ActionItem> items) {
        // A new menu is built on every call, so each one gets its own item list and listener.
        final QuickActionMenu qam = new QuickActionMenu(this, 0);
        qam.setAnimStyle(4);
        Iterator<ActionItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            qam.addActionItem(iterator.next());
        }
        qam.setOnActionClickListener(new ActionClickListener() {
            public void onActionSelected(QuickActionMenu source, int pos, int actionId) {
                // The anchor is cast to TextView, so every caller must pass a TextView; all rows
                // in this class do.
                TextView textLoad = (TextView) source.getAnchorView();
                // The text is read when the item is selected, so on masked rows it is the
                // placeholder rather than the real value.
                final String text = textLoad.getText().toString();
                switch (actionId) {
                    // Copy and view read the displayed text from the anchor view. Call, SMS and
                    // email use the value stored in the anchor's tag when there is one.
                    case 0: // 复制
                        try {
                            ClipboardManager clipboard = (ClipboardManager)
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                            // A plain-text clip with no label. A NullPointerException, such as
                            // from a missing clipboard service, is logged and no toast is shown.
                            ClipData clip = ClipData.newPlainText(null, text);
                            clipboard.setPrimaryClip(clip);
                            CustomToast.makeCustomText(OfficeVcardActivity.this ,
                                    getResources().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3: // 拨打
                        // Calling needs an OfficePhoneEntry tag; only phone rows offer callItem,
                        // and they set that tag on their text view.
                        final OfficePhoneEntry entry = (OfficePhoneEntry) view.getTag();

                        try {
                            // An active SIP call or ConferenceManager.isBackFromConf ends the
                            // action without a message. A RemoteException is logged and the call
                            // goes ahead.
                            if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
                                break;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // A null category counts as "callNum", the generic path.
                        String cate = entry.text;
                        if (cate == null) {
                            cate = "callNum";
                        }

                        // Follows the same routing as the icon listeners in addPhoneItem, but
                        // places SIP and generic calls directly through PhoneUtils or
                        // CallActionUtils.
                        if(PreferenceStore.isVoiceGatewayEnabled(getApplicationContext())){
                            if (cate.equals("callNumSIP")) {
                                PhoneUtils.makeCallWithDetails(OfficeVcardActivity.this, entry.phoneNum.getPhoneNum(),vcard.getJid(),vcard.getNickName());
                            } else if(cate.equals("callNumGSM")){
                                gsmCallClickListener.onClick(view);
                            }else {

                                boolean isWorkLine = false;

                                // As in addPhoneItem, a type 9 number goes to SIP only in "yyy"
                                // builds.
                                if(getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")){
                                    isWorkLine = entry.phoneNum.getType() == 9;
                                }

                                if(isWorkLine){
                                    PhoneUtils.makeCallWithDetails(OfficeVcardActivity.this, entry.phoneNum.getPhoneNum(),vcard.getJid(),vcard.getNickName());
                                }else{

                                    CallActionUtils.startCall(OfficeVcardActivity.this, coreService, entry.phoneNum.getPhoneNum(), contactJid, vcard.getNickName(), null);

                                }
                            }
                        }else{

                            // Without the voice gateway, SIP numbers get a limit toast and every
                            // other category dials through the GSM listener.
                            if (cate.equals("callNumSIP"))  {
                                // 语音电话达到上限
                                CustomToast.makeCustomTextRes(OfficeVcardActivity.this,
                                        R.string.str_call_limit,
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                gsmCallClickListener.onClick(view);
                            }
                        }
                        break;
                    // The text is read again from view, so it matches what the row shows, and
                    // ShowTextActivity opens with a zoom-in transition.
                    case 1:
                        Intent intent = new Intent(OfficeVcardActivity.this, ShowTextActivity.class);
                        intent.putExtra("show_text", ((TextView) view).getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                    // The number comes from the OfficePhoneEntry tag when there is one, so masked
                    // rows still text the real number.
                    case 2:
                        MobclickAgent.onEvent(OfficeVcardActivity.this, "msgBtn");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SENDTO);
                        // A number longer than 11 characters after trimming is passed through
                        // stripCountryPrefix before building the smsto URI. A shorter number is
                        // used as it is.
                        final String smsNumber = view.getTag() instanceof OfficePhoneEntry
                                ? ((OfficePhoneEntry) view.getTag()).phoneNum.getPhoneNum() : text;
                        // For example, "8613912345678" trims to 13 characters, more than 11, so it
                        // goes through stripCountryPrefix, while "13912345678" is exactly 11
                        // characters and is used unchanged.
                        if (smsNumber.trim().length()> 11) {
                            String PhoneNumber = PhoneUtils.stripCountryPrefix(smsNumber);
                            sendIntent.setData(Uri.parse("smsto:" + PhoneNumber));
                        } else {
                            sendIntent.setData(Uri.parse("smsto:" + smsNumber));
                        }
                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4: // 发邮件
                        // A String tag, as set by addEmailItem, wins over the shown text, so
                        // masked email rows still use the real address.
                        try {
                            Intent i = new Intent(Intent.ACTION_SENDTO);
                            i.setData(Uri.parse("mailto:"
                                    + (view.getTag() instanceof String ? (String) view.getTag() : text)));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            CustomToast.makeCustomText(
                                    OfficeVcardActivity.this,
                                    getResources().getString(
                                            R.string.cannot_sendmail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The anchor must be set before showing, because the listener reads it back through
        // source.getAnchorView().
        qam.setAnchorView(view);
        qam.showAt(view);
    }

    /**
     * Drops the more popup below the action bar and aligns it to the right edge of the screen.
     */
    private void showMorePopup(Context context) {
        // The x offset is the screen width minus the popup width; for example, 1080 minus 400
        // places its left edge 680 pixels in.
        int mPopupWindowWidth = morePopupMenu.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 将弹出窗口设置在右侧
        morePopupMenu.showAsDropDown(actionBarView, dm.widthPixels - mPopupWindowWidth, 0);
        // The listener is set again on every open; it routes the popup's choices to the
        // ContactMenuListener methods below.
        morePopupMenu.setListener(OfficeVcardActivity.this);

    }

    /**
     * Runs OfficeTopContactTask with a progress text and the command "add_topcontact" on a new
     * cached thread pool.
     */
    @Override
    public void onAddTopContact() {
        String showText = getResources().getString(R.string.adding_topcontact);
        OfficeTopContactTask task = new OfficeTopContactTask(this, showText);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "add_topcontact");
    }

    /**
     * Same task as adding, with the command "del_topcontact" and the deleting text.
     */
    @Override
    public void onRemoveTopContact() {
        String showText =getResources().getString(R.string.deleting_topcontact);
        OfficeTopContactTask task = new OfficeTopContactTask(this, showText);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "del_topcontact");
    }

    /**
     * Adds the shown contact as a friend through OfficeAddFriendsTask, which runs with AsyncTask's
     * default executor.
     */
    @Override
    public void onAddFriend() {
        try {
            // When disconnected, a network toast is shown and nothing is sent. A RemoteException
            // is only logged and the request still goes ahead.
            if (!xmppConnection.isConnected()){
                CustomToast.makeCustomText(this, getResources().getString(R.string.network_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The task takes a list, which here holds just the shown contact.
        List<String> friendList = new ArrayList<String>();
        friendList.add(contactJid);

        OfficeAddFriendsTask task = new OfficeAddFriendsTask(this);
        task.execute(friendList);
    }

    /**
     * Asks for confirmation first; only the dialog's positive action deletes the friend.
     */
    @Override
    public void onRemoveFriend() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A disconnected connection stops the deletion with a toast. A RemoteException
                    // is logged and the deletion proceeds.
                    if(!OfficeVcardActivity.this.xmppConnection.isConnected()){
                        CustomToast.makeCustomText(OfficeVcardActivity.this, getResources().getString( R.string.network_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // delFriends is a remote call, so it runs through TaskExecutor rather than on the
                // click thread.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<String> selectedMemberList = new ArrayList<String>();
                        selectedMemberList.add(contactJid);
                        try {
                            coreService.getFriendManager().delFriends(selectedMemberList);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The screen closes right after the task is submitted, without waiting for the
                // deletion result.
                finish();
            }
        };

        CommonDialogs.showPositiveDialog(OfficeVcardActivity.this,
                getResources().getString(R.string.go_on), getResources().getString(R.string.delete_friend_text),
                listener);
    }

    /**
     * Dials a normal phone call using the OfficePhoneEntry in the view's tag; the call icons and
     * showContextMenu both use it.
     */
    View.OnClickListener gsmCallClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            OfficePhoneEntry entry = (OfficePhoneEntry) v.getTag();
            // While needPhoneTip is set, the tap only shows the cost dialog and clears the flag,
            // so no call is placed by this tap and later taps dial.
            if(PreferenceStore.needPhoneTip(OfficeVcardActivity.this)){
                CommonDialogs.showCostDialog(OfficeVcardActivity.this, entry.phoneNum.getPhoneNum());
                PreferenceStore.setNeedPhoneTip(OfficeVcardActivity.this,false);
            }else{
                String phoneNumber = "";
                MobclickAgent.onEvent(OfficeVcardActivity.this, "GSMCall");
                // Type 1 and type 15 numbers are cleaned with stripPhoneFormatting, type 9 numbers
                // go through formatLandlineNumber, and any other type is dialled as stored.
                if (entry.phoneNum != null) {
                    phoneNumber = entry.phoneNum.getPhoneNum();
                    switch (entry.phoneNum.getType()) {
                        case 15:
                        case 1:
                            phoneNumber = ChatHelper.stripPhoneFormatting(phoneNumber);
                            break;
                        case 9:
                            phoneNumber = PhoneUtils.formatLandlineNumber(phoneNumber);
                            break;
                    }
                }
                // An empty result, including a null phoneNum, shows a no-number toast instead of
                // dialling.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (PhoneUtils.isMobileNumber(phoneNumber)) {
                        // Only mobile numbers longer than 11 characters after trimming have the
                        // country prefix removed; shorter ones and non-mobile numbers are dialled
                        // unchanged.
                        if (phoneNumber.trim().length() > 11) {
                            // remove country code
                            String phoneNum = PhoneUtils.stripCountryPrefix(phoneNumber);
                            PhoneUtils.makeCall(OfficeVcardActivity.this, phoneNum);
                        } else {
                            PhoneUtils.makeCall(OfficeVcardActivity.this, phoneNumber);
                        }
                    } else {
                        PhoneUtils.makeCall(OfficeVcardActivity.this, phoneNumber);
                    }
                } else {
                    CustomToast.makeCustomText(OfficeVcardActivity.this,
                            getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Passed to bindService in onCreate and unbindService in onDestroy, so the same instance must
     * reach both calls.
     */
    private final ServiceConnection serviceConnection = new OfficeServiceConnection(this);
    /**
     * Set from the bindService result; onDestroy unbinds only while it is true.
     */
    private boolean bound = false;
    public ActivityHandler messageHelper = new ActivityHandler(this);

    /**
     * Places a SIP call to the tagged number with the contact's JID and nick name. It returns
     * silently while a SIP call is active or isBackFromConf is set; a RemoteException is logged
     * and the call goes ahead.
     */
    private OnClickListener sipCallClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            OfficePhoneEntry entry = (OfficePhoneEntry) v.getTag();
            String sipNumber = entry.phoneNum.getPhoneNum();

            try {
                if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            PhoneUtils.makeCallWithDetails(OfficeVcardActivity.this, sipNumber,vcard.getJid(),vcard.getNickName());
        }
    };

    /**
     * Free call from the bottom-right button, using the SIP account set as its tag in
     * setupContent. The checks run in this order: busy, empty number, offline, own account,
     * length; only a call that passes all of them starts InCallActivity.
     */
    OnClickListener ipCallClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            MobclickAgent.onEvent(OfficeVcardActivity.this, "IPCall");
            try {
                // Unlike the SIP listener, a busy state shows conf_running_tips before returning.
                if(coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf){
                    CustomToast.makeCustomText(OfficeVcardActivity.this, getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
                    return ;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            OfficePhoneEntry entry = (OfficePhoneEntry) v.getTag();
            String sipNumber =  entry.phoneNum.getPhoneNum();
            // A null or empty SIP account shows the no-number toast.
            if(sipNumber == null || sipNumber.equals("")){
                CustomToast.makeCustomText(OfficeVcardActivity.this, getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
                return ;
            }else{

                // Offline, a confirm dialog offers a GSM call to the work cell read from
                // VcardHelper instead of the SIP call.
                if(!PhoneUtils.isNetworkConnected(OfficeVcardActivity.this)){
                    String phoneNum = VcardHelper.getInstance(OfficeVcardActivity.this).getWorkCell(StringUtils.parseBareAddress(contactJid));
                    CommonDialogs.showConfirmDialog(OfficeVcardActivity.this, getResources().getString(R.string.change_gsm_call),phoneNum );
                }else{
                    // Your own SIP account has its own prefix removed before the comparison below.
                    String mySipAccount = PhoneUtils.removeOwnPrefix(OfficeVcardActivity.this,PreferenceStore.getSipAccount(OfficeVcardActivity.this));
                    // The number counts as your own when it equals your account, or when your SIP
                    // code followed by the number equals it; for example, with code "88", number
                    // "1234" matches account "881234".
                    boolean isMySipAccount = mySipAccount.equals(sipNumber) || mySipAccount.equals(PreferenceStore.getSipCode(OfficeVcardActivity.this)+sipNumber);
                    if(isMySipAccount){
                        CustomToast.makeCustomText(OfficeVcardActivity.this, getResources().getString(R.string.not_support_call_myself), Toast.LENGTH_SHORT).show();
                    }else{

                        // Spaces are removed before the length check, so "123 456" becomes
                        // "123456" with 6 characters; more than 24 characters is rejected with a
                        // toast.
                        sipNumber = sipNumber.replaceAll(" ", "");
                        if(sipNumber.length() > 24) {
                            CustomToast.makeCustomTextRes(OfficeVcardActivity.this, R.string.number_exceed_length, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The call screen gets the make_call_action action, the number,
                        // always_add_callprefix set to true, the bare participant JID and the nick
                        // name.
                        Intent callIntent = new Intent(OfficeVcardActivity.this, InCallActivity.class);
                        callIntent.setAction("make_call_action");
                        callIntent.putExtra("makecall", sipNumber);
                        callIntent.putExtra("always_add_callprefix", true);
                        callIntent.putExtra("participant", StringUtils.parseBareAddress(contactJid));
                        callIntent.putExtra("name", vcard.getNickName());
                        startActivity(callIntent);
                    }
                }
            }
        }
    };
    /**
     * Passed to ContactMenuPopup in initViews so the popup can close itself.
     */
    private OnClickListener dismissClickListener = new OnClickListener() {
        public void onClick(View v) {
            morePopupMenu.dismiss();
        }
    };
}
