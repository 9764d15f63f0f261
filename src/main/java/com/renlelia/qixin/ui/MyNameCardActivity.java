/*
 * Shows the signed-in user's own name card and lets them change their avatar, edit their profile
 * or open a chat. onCreate binds to the core service. initViews then takes the XMPP connection,
 * contact manager and vcard manager from that service, sets the layout and action bar, and starts
 * a background vcard load. setupContent builds the header and the list of rows from the vcard
 * field, and initData attaches the header listeners. Every row has a quick action menu. Its copy,
 * view, message and mail actions read the anchor TextView's text, while its call action reads the
 * MyNameCardPhoneEntry tag that addPhoneItem puts on the view. onActivityResult passes album or
 * camera images to clipping, then applies the returned avatar URL; a successful profile edit
 * starts a new vcard load.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.imageedit.ClipImageViewActivity;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.ExtAttr;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Meta;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.TenementInfo;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.ActionClickListener;
import com.renlelia.qixin.ui.widget.ActionItem;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.BottomSheetAdapter;
import com.renlelia.qixin.ui.widget.MenuItemCallback;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.qixin.ui.widget.QuickActionMenu;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.LinkClickListener;
import com.renlelia.qixin.utils.LinkifyUtils;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements View.OnClickListener so that the action bar back and more buttons, the avatar, and
 * the bottom message and edit bars are all handled by one onClick that switches on the view id.
 */
public class MyNameCardActivity extends JeActivity implements View.OnClickListener {

    private TextView nameText;
    private CircleImageView avatarView;
    private LinearLayout profileItemsLayout;
    /**
     * These quick menu entries are shared by every row. Their ids 0 to 4 are the actionId values
     * that showQuickMenu switches on: copy, view, message, call and mail. They stay null until
     * setupContent creates them.
     */
    ActionItem copyItem, checkItem, msgItem, callItem, mailItem;
    private View actionBarView;
    private RelativeLayout myVcardLayout;

    private LinearLayout messageButtonLayout;
    private LinearLayout editButtonLayout;

    ProgressLayout progressLayout;

    private String TAG = MyNameCardActivity.class.getSimpleName();

    /**
     * Holds the output URI of the most recent camera capture. takePhoto sets it before launching
     * the camera, and request code 3 reads it back; if it is null the capture result is dropped.
     */
    private Uri photoUri = null;
    /**
     * Profile data for this card. setupContent, the call listeners and the avatar result handler
     * all dereference it, so it must be assigned before setupContent runs.
     */
    Vcard vcard;


    /**
     * Holds whichever bottom sheet was built last. showAvatarMenu and showPhotoMenu each replace
     * it with a new sheet, and the caller calls show() afterwards.
     */
    JeRecyclerBottomSheetDialog bottomSheetDialog;
    /**
     * The background vcard load that is currently pending. onDestroy and the back key cancel it
     * and then null it, so it is never cancelled twice.
     */
    MyNameCardVcardTask vcardTask = null;

    private IContactManager contactManager;

    IXmppConnection xmppConnection;
    IVcardManager vcardManager;
    ICoreService coreService;
    /**
     * Explicit intent that names the core service component. The static block builds it once, and
     * every bindService call in onCreate reuses it.
     */
    private static final Intent coreServiceIntent = new Intent();

    static {
        coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    final ServiceConnection serviceConnection = new MyNameCardServiceConnection(this);
    /**
     * Set from bindService's return value. The handler and onDestroy both check it before
     * unbinding and then clear it, so unbindService runs at most once.
     */
    boolean bound = false;
    private boolean finishPending = false;

    /**
     * Message 100 unbinds the service if it is bound, reports RESULT_OK, opens MainActivity with
     * fallback_to_login set, and finishes. Any other message code is ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (bound) {
                        unbindService(serviceConnection);
                        bound = false;
                    }
                    setResult(RESULT_OK);
                    Intent intent = new Intent(MyNameCardActivity.this, MainActivity.class);
                    intent.putExtra("fallback_to_login", true);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Bare address taken from the jid extra in onCreate, with any resource part removed by
     * parseBareAddress. It stays null when the extra is absent.
     */
    String jid;

    /**
     * Builds the header and rebuilds the profile rows from vcard. removeAllViews runs before any
     * row is added, so calling this again does not stack duplicate rows.
     */
    @Override
    protected void setupContent() {
        avatarView = (CircleImageView) findView(R.id.avatarView);

        // Hides the two-button bottom bar and shows the bar that holds the message and edit
        // buttons instead.
        findView(R.id.namecard_bottom_two).setVisibility(View.GONE);
        myVcardLayout = (RelativeLayout) findView(R.id.namecard_bottom_myvcard);
        myVcardLayout.setVisibility(View.VISIBLE);

        messageButtonLayout = (LinearLayout) findView(R.id.namecard_bottom_message);
        editButtonLayout = (LinearLayout) findView(R.id.namecard_bottom_edit);

        nameText = (TextView) findView(R.id.name_text);
        // Adds the English name in parentheses only when it is non-empty. For example, nick "Li"
        // with English name "Lee" gives "Li(Lee)", and an empty English name gives just "Li".
        String name = TextUtils.isEmpty(vcard.getEngName()) ? vcard.getNickName() : vcard.getNickName() + "(" + vcard.getEngName() + ")";
        nameText.setText(name);
        TextView signatureText = (TextView) findView(R.id.signature_text);
        signatureText.setText(vcard.getSignatrue());
        ImageView sexView = (ImageView) findView(R.id.sex_view);
        // Only the value "1" selects the boy icon; every other value, including an empty string,
        // selects the girl icon. getSex must not return null here.
        sexView.setImageResource(vcard.getSex().equals("1") ? R.drawable.icon_boy : R.drawable.icon_girl);
        String avatarUrl = vcard.getAvatarUrl();
        // A generated avatar built from the jid and nickname. It is passed to the loader as the
        // fallback drawable for the avatar URL.
        Drawable defaultDrawable = AvatarUtils.getAvatarDrawable(this, vcard.getJid(), vcard.getNickName());
        GlideImageLoader.loadImage(this, avatarView, defaultDrawable, avatarUrl);

        profileItemsLayout = (LinearLayout) findView(R.id.profile_items_layout);
        profileItemsLayout.removeAllViews();
        if (profileItemsLayout.getVisibility() == View.GONE) {
            profileItemsLayout.setVisibility(View.VISIBLE);
        }

        // The mobile row uses category callNum and type 1, so its icon and quick menu can dial the
        // number. The "mobile" meta entry can hide the row or replace its label.
        addPhoneItem(getResources().getString(R.string.mycard_cell), vcard.getWorkCell().getPhoneNum(), "callNum", 1, vcard.getMetaMap().get("mobile"));

        addEmailItem(vcard.getCompanyEmail(), vcard.getMetaMap().get("email"));

        addTenementItems();
        // Closing divider placed after the last row.
        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
        // The ids given here must match the actionId cases in showQuickMenu. All five items share
        // the same unselected icon.
        copyItem = new ActionItem(0, getResources().getString(R.string.copy), getResources().getDrawable(R.drawable.list_not_select));
        checkItem = new ActionItem(1, getResources().getString(R.string.checkview), getResources().getDrawable(R.drawable.list_not_select));
        msgItem = new ActionItem(2, getResources().getString(R.string.menu_msg), getResources().getDrawable(R.drawable.list_not_select));
        callItem = new ActionItem(3, getResources().getString(R.string.menu_call), getResources().getDrawable(R.drawable.list_not_select));
        mailItem = new ActionItem(4, getResources().getString(R.string.send_email), getResources().getDrawable(R.drawable.list_not_select));

        // Listener setup runs last because the long-press menus need copyItem and checkItem, which
        // are created just above.
        initData();
    }

    /**
     * Attaches click handlers to the avatar and the bottom bars, and long-press copy/view menus to
     * the name and signature. A menu appears only when the text is non-empty.
     */
    @Override
    protected void initData() {
        avatarView.setOnClickListener(this);
        messageButtonLayout.setOnClickListener(this);
        editButtonLayout.setOnClickListener(this);

        nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(((TextView) v).getText())) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                }
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs.
                return false;
            }
        });

        findView(R.id.signature_text).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(((TextView) v).getText())) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                }
                return false;
            }
        });
    }

    /**
     * Adds a divider and an email row, unless the meta hides it or the value is empty or the
     * literal text "null". Tapping the icon opens a mailto intent; a long press offers mail, copy
     * and view.
     */
    private void
    addEmailItem(String value, Meta meta) {
        if ((meta != null) && meta.getShowMode().equals("hide")) {
            return;
        }
        if (TextUtils.isEmpty(value) || value.equals("null")) {
            return;
        }

        final String email = value;

        // Inflating with profileItemsLayout as the parent attaches the divider at once, while the
        // row is inflated with no parent and added at the end. This keeps every divider directly
        // above its row.
        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
        View vcard_item = getLayoutInflater().inflate(R.layout.vcard_item, null);

        // A non-empty display name from the meta overrides the default email label.
        if ((meta != null) && !TextUtils.isEmpty(meta.getDn())) {
            ((TextView) vcard_item.findViewById(R.id.phone_tip)).setText(meta.getDn());
        } else {
            ((TextView) vcard_item.findViewById(R.id.phone_tip)).setText(R.string.myvcard_email);
        }

        final ImageView phoneOper = (ImageView) vcard_item.findViewById(R.id.oper_icon);
        phoneOper.setImageResource(R.drawable.vcard_email_selector);
        phoneOper.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyNameCardActivity.this, "SendEMail");
                // ACTION_SENDTO with a mailto URI. If no app can handle it, the
                // ActivityNotFoundException is caught and a cannot-send toast is shown.
                try {
                    Intent it =new Intent(Intent.ACTION_SENDTO);
                    it.setData(Uri.parse("mailto:"+email));
                    startActivity(it);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    CustomToast.makeCustomText(MyNameCardActivity.this,
                            getResources().getString(R.string.cannot_sendmail), Toast.LENGTH_SHORT).show();
                }


            }

        });

        TextView phoneNumText = (TextView) vcard_item.findViewById(R.id.phone_number_text);
        phoneNumText.setText(value);
        ((TextView) vcard_item.findViewById(R.id.phone_number_text)).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(((TextView) v).getText())) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(mailItem);
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                }
                return false;
            }
        });
        profileItemsLayout.addView(vcard_item);
    }

    /**
     * Builds one value row whose behaviour depends on category. Values starting with callNum get a
     * call icon and a call menu, "url" gets links that open in WebViewActivity, and any other
     * value gets only copy and view. The meta's category and display name override the category
     * and tip passed in.
     */
    private void addPhoneItem(String tip, String phoneNum, String category, int type, Meta meta) {
        if (meta != null && meta.getShowMode().equals("hide")) { //隐藏字段不输出
            return;
        }
        // Rows are skipped for empty values and for the literal text "null".
        if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("null"))
            return;

        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
        View vcard_item = getLayoutInflater().inflate(R.layout.vcard_item, null);
        TextView phoneNumText = (TextView) vcard_item.findViewById(R.id.phone_number_text);
        if ((meta != null) && !TextUtils.isEmpty(meta.getDn())) {
            ((TextView) vcard_item.findViewById(R.id.phone_tip)).setText(meta.getDn());
        } else {
            ((TextView) vcard_item.findViewById(R.id.phone_tip)).setText(tip);
        }

        phoneNumText.setText(phoneNum);


        // The meta can turn any row into a call row. For example, a row passed in as "normal"
        // whose meta category is "callNumSIP" is routed as a SIP call.
        if ((meta != null) && !TextUtils.isEmpty(meta.getCategory())) {
            category = meta.getCategory();
        }

        if (!TextUtils.isEmpty(category) && category.startsWith("callNum")) { //如果是电话
            final ImageView phoneOper = (ImageView) vcard_item.findViewById(R.id.oper_icon);
            phoneOper.setVisibility(View.VISIBLE);
            PhoneNum phone = new PhoneNum(phoneNum, type);
            // The tag carries the number, its type and the final category. The call listeners and
            // the call action in showQuickMenu read these back from the clicked view.
            phoneOper.setTag(new MyNameCardPhoneEntry(this, phone, category));

            // With the voice gateway enabled, callNumSIP goes to sipCallListener, callNumGSM goes
            // to gsmCallListener, type 9 goes to SIP when the version_type resource equals "yyy"
            // (ignoring case), and everything else goes to callMenuListener. With the gateway
            // disabled, SIP rows get no icon listener and all other call rows dial through
            // gsmCallListener.
            if (PreferenceStore.isVoiceGatewayEnabled(this)) {   //网关可配置时
                if (category.equals("callNumSIP")) {
                    phoneOper.setOnClickListener(sipCallListener);
                } else if (category.equals("callNumGSM")) {
                    phoneOper.setOnClickListener(gsmCallListener);
                } else if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy") && (type == 9)) {
                    phoneOper.setOnClickListener(sipCallListener);
                } else {
                    phoneOper.setOnClickListener(callMenuListener);
                }
            } else {
                if (category.equals("callNumSIP")) {  //网关未配置拨打SIP号码
                    CustomToast.makeCustomTextRes(this, R.string.str_call_limit, Toast.LENGTH_SHORT);
                } else {
                    phoneOper.setOnClickListener(gsmCallListener);
                }
            }

            // The same entry is placed on the text view so the quick menu's call action can route
            // it the same way as the icon does.
            phoneNumText.setTag(new MyNameCardPhoneEntry(this, phone, category));
            phoneNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(((TextView) v).getText())) {
                        List<ActionItem> actionItems = new ArrayList<>();
                        actionItems.add(callItem);
                        actionItems.add(msgItem);
                        actionItems.add(copyItem);
                        actionItems.add(checkItem);
                        showQuickMenu(v, actionItems);
                    }
                }
            });

            // A long press shows the same call, message, copy and view menu as a tap. Returning
            // true consumes the long press, so it does not also fire as a click.
            phoneNumText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(callItem);
                    actionItems.add(msgItem);
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                    return true;
                }
            });
        } else if (!TextUtils.isEmpty(category) && category.equals("url")){
            vcard_item.findViewById(R.id.oper_icon).setVisibility(View.INVISIBLE);
            phoneNumText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                    return false;
                }
            });

            // 链接化
            LinkifyUtils.addLinks(phoneNumText, 1);
            LinkifyUtils.setOnLinkClickListener(new LinkClickListener() {
                @Override
                public void onLinkClicked(final String linkUrl, final String whatPattern) {
                    Intent intent = new Intent(MyNameCardActivity.this, WebViewActivity.class);
                    intent.putExtra("url", linkUrl);
                    ActivityNavigator.startActivity(MyNameCardActivity.this, intent);
                }
            });
        } else {
            // Plain rows hide the operation icon but keep its space, and offer only copy and view
            // on a long press.
            vcard_item.findViewById(R.id.oper_icon).setVisibility(View.INVISIBLE);
            phoneNumText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                    return false;
                }
            });
        }

        profileItemsLayout.addView(vcard_item);
    }

    /**
     * Adds a department row for tenant tid. Tapping the row, its text or its detail button opens
     * DepartmentInfoActivity for tid and this card's jid. A long press on the text offers copy and
     * view.
     */
    private void addDepartmentItem(String value, final String tid, Meta meta) {
        if (meta != null && meta.getShowMode().equals("hide")) { //隐藏字段不输出
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
        ViewGroup vcard_item = (ViewGroup) getLayoutInflater().inflate(R.layout.position_listitem, null);
        TextView departmentTipsText = (TextView) vcard_item.findViewById(R.id.departmentTips);
        Button detailButton = (Button) vcard_item.findViewById(R.id.detail);

        departmentTipsText.setVisibility(View.VISIBLE);
        if ((meta != null) && !TextUtils.isEmpty(meta.getDn())) {
            departmentTipsText.setText(meta.getDn());
        } else {
            departmentTipsText.setText(R.string.department);
        }

        TextView departmentText = (TextView) vcard_item.findViewById(R.id.departmentText);
        departmentText.setVisibility(View.VISIBLE);
        departmentText.setText(value);

        detailButton.setVisibility(View.VISIBLE);
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = DepartmentInfoActivity.createIntent(MyNameCardActivity.this, tid, jid);
                MyNameCardActivity.this.startActivity(intent);
            }
        });

        departmentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = DepartmentInfoActivity.createIntent(MyNameCardActivity.this, tid, jid);
                MyNameCardActivity.this.startActivity(intent);
            }
        });
        vcard_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = DepartmentInfoActivity.createIntent(MyNameCardActivity.this, tid, jid);
                MyNameCardActivity.this.startActivity(intent);
            }
        });

        departmentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(((TextView) v).getText())) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                }
                return false;
            }
        });

        profileItemsLayout.addView(vcard_item);
    }

    /**
     * Adds a position row using the same position_listitem layout as departments. The detail
     * button is left untouched, and the row has no click navigation, only copy and view on a long
     * press.
     */
    private void addPositionItem(String value, Meta meta) {
        if (meta != null && meta.getShowMode().equals("hide")) { //隐藏字段不输出
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }

        getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
        ViewGroup vcard_item = (ViewGroup) getLayoutInflater().inflate(R.layout.position_listitem, null);
        TextView departmentTipsText = (TextView) vcard_item.findViewById(R.id.departmentTips);
        departmentTipsText.setVisibility(View.VISIBLE);
        if ((meta != null) && !TextUtils.isEmpty(meta.getDn())) {
            departmentTipsText.setText(meta.getDn());
        } else {
            departmentTipsText.setText(R.string.position);
        }

        TextView departmentText = (TextView) vcard_item.findViewById(R.id.departmentText);
        departmentText.setVisibility(View.VISIBLE);
        departmentText.setText(value);
        departmentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(((TextView) v).getText())) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkItem);
                    showQuickMenu(v, actionItems);
                }
                return false;
            }
        });

        profileItemsLayout.addView(vcard_item);
    }

    /**
     * Records a ShowCallMenu analytics event, then dials through dialFromTag. That method expects
     * the clicked view to carry a MyNameCardPhoneEntry tag.
     */
    private View.OnClickListener callMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(MyNameCardActivity.this, "ShowCallMenu");
            dialFromTag(v);
        }
    };

    /**
     * Places a plain phone call for the tagged number, unless a SIP call is already in progress or
     * ConferenceManager.isBackFromConf is set. If the busy check throws a RemoteException, it is
     * logged and dialing continues.
     */
    View.OnClickListener gsmCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String targetNumber = "";
            MobclickAgent.onEvent(MyNameCardActivity.this, "GSMCall");
            try {
                if (coreService.getSipPhoneManager().isCalling()) {
                    return;
                }
                if (ConferenceManager.isBackFromConf) {
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            MyNameCardPhoneEntry entry = (MyNameCardPhoneEntry) v.getTag();
            if (entry.phoneNum != null) {
                targetNumber = entry.phoneNum.getPhoneNum();
                // Types 1 and 15 have phone formatting stripped, type 9 goes through
                // formatLandlineNumber, and every other type is dialed as stored.
                switch (entry.phoneNum.getType()) {
                    case 1:
                    case 15:
                        targetNumber = ChatHelper.stripPhoneFormatting(targetNumber);
                        break;
                    case 9:
                        targetNumber = PhoneUtils.formatLandlineNumber(targetNumber);
                        break;
                }
            }

            if (!TextUtils.isEmpty(targetNumber)) {
                // A mobile number longer than 11 characters after trimming is passed through
                // stripCountryPrefix and dialed, and the method returns early so the call below is
                // not placed a second time.
                if (PhoneUtils.isMobileNumber(targetNumber)) {
                    if (targetNumber.trim().length() > 11) {
                        targetNumber = PhoneUtils.stripCountryPrefix(targetNumber);
                        PhoneUtils.makeCall(MyNameCardActivity.this, targetNumber);
                        return;
                    }

                }
                PhoneUtils.makeCall(MyNameCardActivity.this, targetNumber);
            } else {
                // An empty or missing number shows a no-number toast and places no call.
                CustomToast.makeCustomText(MyNameCardActivity.this,
                        getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Places a call through makeCallWithDetails using this card's jid and nickname, after the same
     * busy checks as the GSM listener. Unlike that listener, it expects entry.phoneNum to be
     * non-null.
     */
    private View.OnClickListener sipCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyNameCardPhoneEntry entry = (MyNameCardPhoneEntry) v.getTag();
            String targetNumber = entry.phoneNum.getPhoneNum();
            try {
                if (coreService.getSipPhoneManager().isCalling()) {
                    return;
                }
                if (ConferenceManager.isBackFromConf) {
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            PhoneUtils.makeCallWithDetails(MyNameCardActivity.this, targetNumber, vcard.getJid(), vcard.getNickName());
        }

    };


    /**
     * Builds, but does not show, the avatar sheet. Change, view-large and cancel sit at indexes 0,
     * 2 and 4, with separators at 1 and 3, so the listener handles only even indexes and throws on
     * any other index.
     */
    private void showAvatarMenu() {
        bottomSheetDialog = new JeRecyclerBottomSheetDialog(this);
        List<Object> items = new ArrayList<>();
        items.add(BottomSheetItemFactory.createTextItem(R.string.change_avatar, R.color.signature_color));
        items.add(BottomSheetItemFactory.createSeparateItem());
        items.add(BottomSheetItemFactory.createTextItem(R.string.browse_large_avatar, R.color.signature_color));
        items.add(BottomSheetItemFactory.createWideSeparateItem());
        items.add(BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red));
        IndexChangeListener listener = new IndexChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                switch (index) {
                    case 0:
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        // showPhotoMenu replaces bottomSheetDialog with the photo sheet, so the
                        // show() that follows displays the photo choices, not the avatar sheet
                        // again.
                        showPhotoMenu();
                        bottomSheetDialog.show();
                        break;
                    case 2:
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        // Opens the large avatar view with this card's jid, name and avatar URL,
                        // the download token, and the server address pairs.
                        Intent intent = new Intent(MyNameCardActivity.this, LargeAvatarActivity.class);
                        intent.putExtra("jid", jid);
                        intent.putExtra("name", vcard.getNickName());
                        intent.putExtra("avatar_url", vcard.getAvatarUrl());
                        intent.putExtra("token", PreferenceStore.getDownloadToken(MyNameCardActivity.this));
                        ArrayList serverAddr = (ArrayList) JeApplication.serverAddr.getAddrPairList();
                        intent.putCharSequenceArrayListExtra("addr_pair", serverAddr);
                        startActivity(intent);
                        break;
                    case 4:
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("no such type");
                }
            }
        };
        BottomSheetAdapter adapter = new BottomSheetAdapter(this, items, listener);
        bottomSheetDialog.setAdapter(adapter);
    }

    /**
     * 拍照
     */
    final void takePhoto() {
        File imageDir = Environment.getExternalStorageDirectory();
        File imgSendDir = new File(imageDir, StoragePaths.photoSendDir);
        if (!imgSendDir.exists()) {
            imgSendDir.mkdirs();
        }
        File photoFile = new File(imgSendDir, createPhotoFileName());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri = Uri.fromFile(photoFile));
        startActivityForResult(intent, 3);
    }

    /**
     * 从相册获取
     */
    final void pickFromAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*"); // 相片类型
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds, but does not show, the camera/album/cancel sheet, using the same even-index layout
     * as the avatar sheet. The camera option runs only when external storage is mounted; otherwise
     * a centered toast is shown.
     */
    final void showPhotoMenu() {
        bottomSheetDialog = new JeRecyclerBottomSheetDialog(this);
        List<Object> items = new ArrayList<>();
        items.add(BottomSheetItemFactory.createTextItem(R.string.take_photo, R.color.signature_color));
        items.add(BottomSheetItemFactory.createSeparateItem());
        items.add(BottomSheetItemFactory.createTextItem(R.string.modify_img_choose_from_albums, R.color.signature_color));
        items.add(BottomSheetItemFactory.createWideSeparateItem());
        items.add(BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red));
        IndexChangeListener listener = new IndexChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                switch (index) {
                    case 0:
                        MobclickAgent.onEvent(MyNameCardActivity.this, "take_photo");
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            takePhoto();
                        } else {
                            Toast toast = Toast.makeText(MyNameCardActivity.this,
                                    R.string.no_sdcard_no_capture,
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    case 2:
                        MobclickAgent.onEvent(MyNameCardActivity.this, "choose_from_albums");
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        pickFromAlbum();
                        break;
                    case 4:
                        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("no such type");
                }
            }
        };
        BottomSheetAdapter adapter = new BottomSheetAdapter(this, items, listener);
        bottomSheetDialog.setAdapter(adapter);
    }

    /**
     * 被拍摄图片的名称，固定格式
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PHOTO'_yyyyMMdd_HHmmss", Locale.US);
        String photoFileName = dateFormat.format(date);
        return photoFileName += ".jpg";
    }

    /**
     * Applies the same busy checks as the call listeners, then starts a call through
     * CallActionUtils with the tagged number, the bare jid and the nickname. The view must carry a
     * MyNameCardPhoneEntry tag.
     */
    private void dialFromTag(View v) {
        try {
            if (coreService.getSipPhoneManager().isCalling()) {
                return;
            }
            if (ConferenceManager.isBackFromConf) {
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        MyNameCardPhoneEntry entry = (MyNameCardPhoneEntry) v.getTag();
        String phoneNum = entry.phoneNum.getPhoneNum();
        CallActionUtils.startCall(this, coreService, phoneNum, StringUtils.parseBareAddress(jid), vcard.getNickName(), null);
    }

    /**
     * Builds a popup of the given items anchored on a view. Copy, message and mail read the
     * anchor's text, while call reads the anchor's tag. The call item must therefore be offered
     * only on views that addPhoneItem tagged with a MyNameCardPhoneEntry.
     */
    private void showQuickMenu(final View anchor, List<ActionItem> actions) {
        QuickActionMenu quickActionMenu = new QuickActionMenu(this, 0);
        quickActionMenu.setAnimStyle(4);
        for (ActionItem item : actions) {
            quickActionMenu.addActionItem(item);
        }
        quickActionMenu.setOnActionClickListener(new ActionClickListener() {
            @Override
            public void onActionSelected(QuickActionMenu source, int pos, int actionId) {
                MyNameCardPhoneEntry entry;
                Intent goMsgIntent;
                String str = ((TextView) source.getAnchorView()).getText().toString();
                switch (actionId) {
                    case 0:  //复制
                        try {
                            ClipboardManager clipboard = (ClipboardManager)
                                    getSystemService(JeApplication.CLIPBOARD_SERVICE);
                            // The clip is created with a null label and holds only the anchor's
                            // displayed text.
                            ClipData clip = ClipData.newPlainText(null, str);
                            clipboard.setPrimaryClip(clip);
                            CustomToast.makeCustomText(MyNameCardActivity.this, getResources().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1: //查看
                        // Shows the full text in ShowTextActivity with a zoom-in enter animation.
                        Intent intent = new Intent(MyNameCardActivity.this, ShowTextActivity.class);
                        intent.putExtra("show_text", ((TextView) anchor).getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                    case 2:
                        MobclickAgent.onEvent(MyNameCardActivity.this, "msgBtn");

                        goMsgIntent = new Intent();
                        goMsgIntent.setAction("android.intent.action.SENDTO");
                        // Text longer than 11 characters after trimming is passed through
                        // stripCountryPrefix before being used as the smsto target. In both paths,
                        // a missing SMS app is only logged.
                        if (str.trim().length() > 11) {
                            str = PhoneUtils.stripCountryPrefix(str);
                            goMsgIntent.setData(Uri.parse("smsto:" + str));
                            try {
                                startActivity(goMsgIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        goMsgIntent.setData(Uri.parse("smsto:" + str));
                        try {
                            startActivity(goMsgIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3: //拨打
                        entry = (MyNameCardPhoneEntry) anchor.getTag();

                        try {
                            if (coreService.getSipPhoneManager().isCalling()) {
                                return;
                            }
                            if (ConferenceManager.isBackFromConf) {
                                return;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The category comes from the tag and defaults to callNum when it is null.
                        // The routing below mirrors addPhoneItem, except that the gateway-enabled
                        // default dials directly through dialFromTag, and SIP without a gateway
                        // shows a call-limit toast.
                        String category = entry.text;
                        if (category == null) {
                            category = "callNum";
                        }
                        if (PreferenceStore.isVoiceGatewayEnabled(getApplicationContext())) {   //网关可配置时
                            if (category.equals("callNumSIP")) {
                                PhoneUtils.makeCallWithDetails(MyNameCardActivity.this, entry.phoneNum.getPhoneNum(), vcard.getJid(), vcard.getNickName());
                            } else if (category.equals("callNumGSM")) {
                                gsmCallListener.onClick(anchor);
                            } else if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")
                                    && (entry.phoneNum.getType() == 9)) {
                                PhoneUtils.makeCallWithDetails(MyNameCardActivity.this, entry.phoneNum.getPhoneNum(), vcard.getJid(), vcard.getNickName());
                            } else {
                                dialFromTag(anchor);
                            }
                        } else {
                            if (category.equals("callNumSIP")) {  //网关未配置拨打SIP号码
                                CustomToast.makeCustomTextRes(MyNameCardActivity.this, R.string.str_call_limit, Toast.LENGTH_SHORT).show();
                            } else {
                                gsmCallListener.onClick(anchor);
                            }
                        }
                        break;
                    case 4: //发邮件
                        try {
                            Intent it = new Intent(Intent.ACTION_SENDTO);
                            // The mail action uses the anchor's displayed text as the mailto
                            // address.
                            String targetNumber = ((TextView) source.getAnchorView()).getText().toString();
                            it.setData(Uri.parse("mailto:" + targetNumber));
                            startActivity(it);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            CustomToast.makeCustomText(MyNameCardActivity.this,
                                    getResources().getString(R.string.cannot_sendmail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        // Storing the anchor lets the selection handler fetch it again through getAnchorView.
        quickActionMenu.setAnchorView(anchor);
        quickActionMenu.showAt(anchor);
    }

    /**
     * For each tenant, adds a company row and then a row for each of its extended attributes. The
     * company icon URL comes from TenementDao, with a generated fallback drawable keyed by the
     * tenant id. Meta entries are looked up in the tenant's own meta map.
     */
    private void addTenementItems() {
        if (profileItemsLayout.getVisibility() == View.GONE) {
            profileItemsLayout.setVisibility(View.VISIBLE);
        }
        for (TenementInfo info : vcard.getTenementList()) {
            getLayoutInflater().inflate(R.layout.divider_black_layout, profileItemsLayout);
            ViewGroup vcard_item = (ViewGroup) getLayoutInflater().inflate(R.layout.company_listitem, null);
            CircleImageView tenementIconView = (CircleImageView) vcard_item.findViewById(R.id.tenementIconView);
            tenementIconView.setVisibility(View.VISIBLE);
            // 设置默认图像
            String iconUrl = TenementDao.getInstance(this).getIcon(info.getTid());
            Drawable defaultDrawable = AvatarUtils.createAvatarDrawable(this, true, info.getTid(), "");
            GlideImageLoader.loadImage(this, tenementIconView, defaultDrawable, iconUrl);

            final TextView companyText = (TextView) vcard_item.findViewById(R.id.companyText);
            companyText.setVisibility(View.VISIBLE);
            companyText.setText(info.getCompanyName());
            companyText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(((TextView) v).getText())) {
                        List<ActionItem> actionItems = new ArrayList<>();
                        actionItems.add(copyItem);
                        actionItems.add(checkItem);
                        showQuickMenu(v, actionItems);
                    }
                    return false;
                }
            });
            profileItemsLayout.addView(vcard_item);
            for (ExtAttr extAttr : info.getExtAttrs()) {
                // Type 1 attributes are matched by fixed ids. orgunit, position and workEmail get
                // dedicated rows. telephone becomes callNum type 8, jobNumber becomes normal type
                // 15, and extTelephone becomes callNum type 9. Any other id becomes a normal type
                // 8 row with an empty tip.
                if (extAttr.getType() == 1) {
                    if (extAttr.getId().equals("orgunit")) {
                        addDepartmentItem(extAttr.getValue(), info.getTid(), info.getMetaMap().get("orgunit"));
                    } else if (extAttr.getId().equals("position")) {
                        addPositionItem(extAttr.getValue(), info.getMetaMap().get("position"));
                    } else if (extAttr.getId().equals("workEmail")) {
                        addEmailItem(extAttr.getValue(), info.getMetaMap().get("workEmail"));
                    } else {
                        String category = "normal";
                        String tip = "";
                        int type = 8;
                        if (extAttr.getId().equals("telephone")) {
                            tip = getResources().getString(R.string.mycard_voice);
                            category = "callNum";
                            type = 8;
                        } else if (extAttr.getId().equals("jobNumber")) {
                            tip = getResources().getString(R.string.mycard_jobnumber);
                            category = "normal";
                            type = 15;
                        } else if (extAttr.getId().equals("extTelephone")) {
                            tip = getResources().getString(R.string.mycard_work_pager);
                            category = "callNum";
                            type = 9;
                        }

                        addPhoneItem(tip, extAttr.getValue(), category, type, info.getMetaMap().get(extAttr.getId()));
                    }
                } else {
                    // Attributes of any other type carry their own category and display name. The
                    // "email" category becomes an email row, and anything else becomes a value row
                    // of type 15.
                    if (extAttr.getCategory().equals("email")) {
                        addEmailItem(extAttr.getValue(), info.getMetaMap().get(extAttr.getId()));
                    } else {
                        addPhoneItem(extAttr.getDn(), extAttr.getValue(), extAttr.getCategory(), 15, info.getMetaMap().get(extAttr.getId()));
                    }
                }
            }
        }
    }

    /**
     * If the core service is not running, the activity opens WelcomeActivity and finishes without
     * binding. Otherwise it stores the bare jid and binds, recording in bound whether the bind
     * succeeded.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!JeApplication.isCoreServiceRunning(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        if (getIntent().getStringExtra("jid") != null) {
            jid = StringUtils.parseBareAddress(getIntent().getStringExtra("jid"));
        }

        Log.i(TAG, "mJID: " + jid);

        bound = bindService(coreServiceIntent, serviceConnection, 128);
    }

    /**
     * Installs the custom action bar and routes its back and more buttons to onClick. initViews
     * calls this after setContentView.
     */
    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout6, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);
        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(R.string.detail_info);
        actionBarView.findViewById(R.id.tab_more).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unbinds if bound, cancels any pending vcard load, and unsubscribes from jid. contactManager
     * stays null if initViews never fetched it, in which case the unsubscribe is skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

        if (vcardTask != null && !vcardTask.isCancelled()) {
            JeLog.d(TAG, "cancel LoadAsyncTask when onDestory() called!");
            vcardTask.cancel(true);
            vcardTask = null;
        }

        try {
            if (contactManager != null) {
                contactManager.unSubscribe(jid); // jid这个联系人
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pressing back cancels a pending vcard load before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && vcardTask != null && !vcardTask.isCancelled()) {
            JeLog.d(TAG, "cancel LoadAsyncTask when Back Button is pressed!");
            vcardTask.cancel(true);
            vcardTask = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Request codes form two chains: 2 (album) or 3 (camera) leads to 4 (clip), which updates the
     * avatar; 1 (profile edit) reloads the vcard when it returns RESULT_OK. Codes that are not
     * listed are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode + " data is null " + (data==null));
        switch (requestCode) {
            case 1:                             //来自资料编辑，编辑成功就刷新
                if (resultCode == RESULT_OK) {
                    vcardTask = new MyNameCardVcardTask(this, coreService);
                    vcardTask.executeOnExecutor(Executors.newCachedThreadPool());
                }
                break;
            case 2: {                           //来自相册
                // The album result is checked only for a non-null data URI, not for the result
                // code. The upload_time extra is set only on this path.
                if (data != null && data.getData() != null) {
                    // This local variable shadows the photoUri field, so the camera URI stored in
                    // the field is left untouched.
                    Uri photoUri = data.getData();
                    Intent intent = new Intent(this, ClipImageViewActivity.class);
                    intent.putExtra("image_source", photoUri.toString());
                    intent.putExtra("upload_time",1);
                    startActivityForResult(intent, 4);    //转向图像编辑
                }
                break;
            }
            case 3:  { // 拍照
                if (resultCode == RESULT_OK) {
                    if (photoUri == null) {
                        JeLog.w(TAG, "OMG, uri is null!");
                        break;
                    }
                    JeLog.d(TAG, photoUri.toString());
                    Intent intent = new Intent(this, ClipImageViewActivity.class);
                    intent.putExtra("image_source", photoUri.toString());
                    startActivityForResult(intent, 4);
                }
                break;
            }
            case 4:  { //接受图像编辑，编辑成功返回图像URL，此处设置头像
                // The clip result is read only from its image_url extra. A non-empty URL updates
                // the avatar view and the vcard, and sets RESULT_OK for the caller; an empty URL
                // shows a network error toast.
                if (data != null) {
                    String url = data.getStringExtra("image_url");
                    if (!TextUtils.isEmpty(url)) {
                        Drawable defaultDrawable = AvatarUtils.getAvatarDrawable(this, vcard.getJid(), vcard.getNickName());
                        GlideImageLoader.loadImage(this, avatarView, defaultDrawable, url);
                        vcard.setAvatarUrl(url);
                        setResult(RESULT_OK);
                    } else {
                        CustomToast.makeCustomTextRes(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Fetches the three remote managers, then sets the layout and action bar and starts the first
     * vcard load. coreService must already be set. A RemoteException leaves the managers
     * unassigned, but the layout still loads.
     */
    @Override
    protected void initViews() {
        try {
            xmppConnection = coreService.getXmppConnection();
            contactManager = coreService.getContactManager();
            vcardManager = coreService.getVcardManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_namecard);
        loadData();

        progressLayout = (ProgressLayout) findView(R.id.progress_layout);

        vcardTask = new MyNameCardVcardTask(this, coreService);
        vcardTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                if (finishPending) {

                }
                finish();
                break;
            case R.id.tab_more:
                SubMenuPopup popup = new SubMenuPopup(this);
                // The password item is shown when the config value is missing or empty, or when
                // Boolean.valueOf parses it as true. For example, "TRUE" shows it, while "false"
                // or "yes" hides it.
                String modifyPwdEnabled = ConfigUtils.getConfigValue(this, "client.modify.pwd.enabled");
                if (TextUtils.isEmpty(modifyPwdEnabled) || Boolean.valueOf(modifyPwdEnabled)) {
                    popup.addItem(null, getResources().getString(R.string.modifying_pwd_title), new MenuItemCallback() {
                        @Override
                        public void onSelected() {
                            MobclickAgent.onEvent(MyNameCardActivity.this, "modify_password");
                            Intent intent = new Intent(MyNameCardActivity.this, WebViewActivity.class);
                            intent.putExtra("url", ConfigUtils.getConfigValue(MyNameCardActivity.this,
                                    "client.modifyPwd.url"));
                            intent.putExtra("is_web_app", true);
                            intent.putExtra("with_share", false);
                            ActivityNavigator.startActivity(MyNameCardActivity.this, intent);
                        }
                    });
                }
                // Right-aligns the popup under the action bar. For example, a 1080-pixel-wide
                // screen and a 400-pixel popup give an x offset of 680.
                int xoffset = popup.getWidth();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                xoffset = metrics.widthPixels - xoffset;
                popup.showAsDropDown(actionBarView, xoffset, 0);
                break;
            case R.id.avatarView:
                // The sheet must be built before show() is called, because showAvatarMenu only
                // constructs it.
                showAvatarMenu();
                bottomSheetDialog.show();
                break;
            case R.id.namecard_bottom_message:
                // Opens a chat with this card's jid and nickname, then closes the card.
                ChatHelper.startChatActivity(this, ChatActivity.class, jid, vcard.getNickName(), 1);
                finish();
                break;
            case R.id.namecard_bottom_edit:
                Intent intent = new Intent(this, EditMyProfileActivity.class);
                // Request code 1 makes a RESULT_OK from the editor start a new vcard load in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }
}
