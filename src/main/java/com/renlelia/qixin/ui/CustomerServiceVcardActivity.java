/*
 * Shows a PublicAccount's detail card: avatar, name, a long-pressable description, a web view
 * loaded from the url extra, and a layout that opens a chat with that account. onCreate sends the
 * user to WelcomeActivity when the core service is not running. Otherwise it reads the jid, url
 * and action extras, builds the copy and view menu items, and binds the service through initViews.
 * setupContent reads publicAccount and the custom action bar view, so both must be in place before
 * it runs. As JeWebViewController it answers four bridge messages by starting dialer, SMS, browser
 * or mail activities, and it leaves the other controller callbacks empty or returning false.
 */
package com.renlelia.qixin.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.browser.JeWebView;
import com.renlelia.qixin.browser.JeWebViewController;
import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.ActionClickListener;
import com.renlelia.qixin.ui.widget.ActionItem;
import com.renlelia.qixin.ui.widget.QuickActionMenu;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerServiceVcardActivity extends JeActivity
        implements View.OnClickListener, JeWebViewController {

    /**
     * Shared by every instance. The static block gives it an explicit component, so bindService
     * targets exactly the CoreService class.
     */
    private static final Intent componentIntent = new Intent();

    static {
        componentIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    ICoreService coreService;
    /**
     * Account id taken from the "jid" extra; it seeds the avatar and is the chat target.
     */
    String jid;
    /**
     * Must be set before setupContent, which reads its description, name and icon URL; the send
     * click reads its name too.
     */
    PublicAccount publicAccount;
    /**
     * Ids 0 and 1 are the values onActionSelected switches on to copy the text or open it in full.
     */
    ActionItem copyItem, checkViewItem;
    private View actionBarView;
    private JeWebView webView;
    private ImageView avatarView;
    private TextView signatureText;
    private TextView nameText;
    private LinearLayout sendMsgLayout;
    private String url;
    /**
     * From the "action" extra, 1 when absent, and handed to the web view after the URL is loaded.
     */
    private int action;

    /**
     * The connection callbacks live in CustomerServiceServiceConnection, which is given this
     * activity.
     */
    private final ServiceConnection connection = new CustomerServiceServiceConnection(this);

    private boolean bound = false;

    private String TAG = CustomerServiceVcardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the service is not running, nothing is bound, so bound stays false and onDestroy
        // skips unbinding.
        if (!JeApplication.isCoreServiceRunning(this)) {
            ActivityNavigator.startActivityAndClose(this, WelcomeActivity.class);
        } else {
            setContentView(R.layout.activity_customer_service);
            jid = getIntent().getStringExtra("jid");
            url = getIntent().getStringExtra("url");
            action = getIntent().getIntExtra("action", 1);
            copyItem = new ActionItem(0,
                    getResources().getString(R.string.copy),
                    getResources().getDrawable(R.drawable.list_not_select));
            checkViewItem = new ActionItem(1,
                    getResources().getString(R.string.checkview),
                    getResources().getDrawable(R.drawable.list_not_select));
            initViews();
        }
    }

    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout2, null);
        actionBar.setCustomView(actionBarView);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the title and home flags, leaving
        // just the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);
        // Back is handled in onClick through the tab_back id.
        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    @Override
    protected void setupContent() {
        // getCustomView returns the view installed by loadData. If this ran before loadData, it
        // would be null and this line would throw.
        TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.titleText);
        titleTextView.setText(getResources().getString(R.string.detail_info));
        webView = (JeWebView) findViewById(R.id.webView);
        webView.setJeWebViewController(this);
        webView.loadUrl(url);
        webView.setAction(action);
        avatarView = (ImageView) findView(R.id.avatarView);
        signatureText = (TextView) findView(R.id.signature_text);
        nameText = (TextView) findView(R.id.name);
        signatureText.setText(publicAccount.getDescription());
        // A null or empty name falls back to the axin string. The avatar below is built from
        // whichever text ends up shown.
        nameText.setText(TextUtils.isEmpty(publicAccount.getName()) ? getResources().getString(R.string.axin) : publicAccount.getName());
        signatureText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The menu appears only for non-empty text. Returning false reports the long press
                // as not consumed.
                if (!TextUtils.isEmpty(((TextView) view).getText())) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(copyItem);
                    actionItems.add(checkViewItem);
                    showActionMenu(view, actionItems);
                }
                return false;
            }
        });
        // The avatar bitmap is generated from the jid and the displayed name, and loadCircleBitmap
        // receives it together with the account's icon URL.
        Bitmap bitmap = AvatarUtils.getAvatarBitmap(this, jid, nameText.getText().toString());
        GlideImageLoader.loadCircleBitmap(this, avatarView, bitmap, publicAccount.getIconUrl());
        sendMsgLayout = (LinearLayout) findView(R.id.send_msg_layout);
    }

    @Override
    protected void initData() {
        sendMsgLayout.setOnClickListener(this);
    }

    /**
     * Binding is the only work here; onCreate calls this only when the core service is running.
     */
    @Override
    protected void initViews() {
        bound = bindService(componentIntent, connection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }


    @Override
    public void updateTitle(String title) {

    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile) {

    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

    }

    @Override
    public void onCreateView(WebView view, Message resultMsg) {

    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void onHandleMessage(Map<String, String> params, String methodName, CallBackFunction function) {
        // Names other than these four cases do nothing. No branch calls function, so the page
        // never gets a reply.
        switch (methodName) {
            case "makeCallToNumber":
                Intent phoneIntent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                phoneIntent.setAction(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + params.get("callNumber")));
                startActivity(phoneIntent);
                break;
            case "sendSmsToNumber":
                Intent smsIntent = new Intent();
                smsIntent.setAction(Intent.ACTION_SENDTO);
                // The smsto: scheme plus the number selects the recipient, and the text goes in
                // the sms_body extra.
                smsIntent.setData(Uri.parse("smsto:" + params.get("callNumber")));
                smsIntent.putExtra("sms_body", params.get("body"));
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "openUrl":
                // The URL opens in a separate WebViewActivity with showTitle set to "yes", not in
                // this screen's web view.
                Intent intent = new Intent(CustomerServiceVcardActivity.this, WebViewActivity.class);
                intent.putExtra("url", params.get("url"));
                intent.putExtra("showTitle", "yes");
                startActivity(intent);
                break;
            case "openMail":
                try {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    // When no app handles mailto, the catch below shows the cannot_sendmail toast.
                    mailIntent.setData(Uri.parse("mailto:" + params.get("email")));// mailto
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.cannot_sendmail), Toast
                            .LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * Builds a QuickActionMenu from the given items, routes a selection by its action id, and
     * shows the menu at the anchor.
     */
    private void showActionMenu(final View anchorView, final List<ActionItem> item) {
        final QuickActionMenu quickAction = new QuickActionMenu(this, 0);
        quickAction.setAnimStyle(4);

        for (ActionItem actionItem : item) {
            quickAction.addActionItem(actionItem);
        }


        quickAction.setOnActionClickListener(new ActionClickListener() {
            @Override
            public void onActionSelected(QuickActionMenu quickMenu, int position, int actionId) {
                // Reads the text through the anchor set at the end of showActionMenu.
                String message = ((TextView) quickMenu.getAnchorView()).getText().toString();
                switch (actionId) {
                    case 0:
                        try {
                            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService
                                    (CLIPBOARD_SERVICE);
                            // Copies the text with a null label, then a toast confirms the copy.
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, message));
                            Toast.makeText(CustomerServiceVcardActivity.this, getResources()
                                            .getString(R.string
                                                    .copied_to_clipboard), Toast.LENGTH_SHORT)
                                    .show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Opens the full text in ShowTextActivity with a zoom-in transition and no
                        // exit animation.
                        Intent intent = new Intent(CustomerServiceVcardActivity.this, ShowTextActivity.class);
                        intent.putExtra("show_text", ((TextView) anchorView).getText());
                        ActivityNavigator.startActivity(CustomerServiceVcardActivity.this, intent);
                        overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                }
            }
        });

        // Must come before showAt, because onActionSelected reads the text through getAnchorView.
        quickAction.setAnchorView(anchorView);
        quickAction.showAt(anchorView);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                ActivityNavigator.closeActivity(this);
                break;
            case R.id.send_msg_layout:
                // Starts a chat with this account's jid and name, so publicAccount must be set by
                // now.
                ChatHelper.startChatActivity(this, ChatActivity.class, jid, publicAccount.getName(), 4);
                break;
        }
    }
}
