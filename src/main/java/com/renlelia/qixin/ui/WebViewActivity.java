/*
 * Hosts a JeWebView that loads the page named by the launching intent and acts as its
 * JeWebViewController, so page title, load progress and file-chooser requests come back here.
 * Named messages from page script reach onHandleMessage, which dials, texts, mails, opens date,
 * contact and media pickers, reads location or restyles the custom action bar. Replies go through
 * the stored jsCallback. A launch and its result are tied together through shared state: request
 * codes 1, 1000 and 1001, the pending file callbacks and photoUri, all resolved in
 * onActivityResult. The core service is bound in onCreate and, with the web view and location
 * client, released in releaseWebView when the activity pauses while finishing.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.orangegangsters.lollipin.lib.PinActivity;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.browser.JeWebView;
import com.renlelia.qixin.browser.JeWebViewController;
import com.renlelia.qixin.browser.JsFunction;
import com.renlelia.qixin.fastjson.JSONWebUser;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.dialog.DateTimePickerDialog;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.MenuItemCallback;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.MediaScanUtil;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.qixin.utils.LinkPatterns;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class WebViewActivity extends JeActivity implements JeWebViewController {

    private static final String TAG = "WebViewActivity";

    /**
     * Custom view inflated in loadData and installed into the support action bar; setBarColor
     * casts its parent to Toolbar to recolour it.
     */
    View actionBarView;
    private CustomRippleView backButton;
    private CustomRippleView moreButton;
    private TextView titleText;
    private ImageView backImage;
    private ImageView moreImage;
    JeWebView webView;
    private String url;
    private String title;
    /**
     * Intent extra "action", default 1; passed to webView.setAction, and the icon back button
     * walks page history only when it equals 1.
     */
    int action;
    private boolean withShare = true;
    /**
     * Chooses the action-bar mode: false shows a close icon that always finishes, true shows the
     * back/close text pair and history navigation.
     */
    boolean isWebApp;
    private ProgressBar progressBar;
    /**
     * Single-Uri upload callback from openFileChooser, answered and cleared by the pre-Lollipop
     * branch of onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Multi-Uri upload callback from showFileChooser; answered and cleared by the Lollipop branch;
     * while either callback is non-null, a request-code-1 result is treated as a file-chooser
     * result, not a bridge result.
     */
    private ValueCallback<Uri[]> fileCallbackMulti;
    /**
     * File Uri that the last camera or video intent was told to write to; reset before each launch
     * and used in onActivityResult when the result carries no data Uri.
     */
    private Uri photoUri = null;
    private LinearLayout closeOrReturnLayout;
    private TextView backText;
    private TextView closeText;


    /**
     * Coordinate-type names; coorType below starts as the bd09ll one and is handed to the location
     * option.
     */
    public static String coordTypeThird = "gcjo2";
    public static String coordTypeBd09ll = "bd09ll";
    public static String coordTypeBd09 = "bd09";

    /**
     * Location settings applied by initLocationOption to each new LocationClient.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private int scanSpan = 100000;
    private boolean openGps = true;
    private String coorType = coordTypeBd09ll;
    /**
     * Callback of the most recent bridge message; every onHandleMessage call overwrites it, so
     * results delivered later in onActivityResult or the date dialog go to whichever callback was
     * stored last.
     */
    CallBackFunction jsCallback;
    public WebViewLocationListener locationListener;
    public LocationClient locationClient;
    /**
     * Shared by all instances; its explicit component is set once in the static block below.
     */
    private static final Intent serviceIntent = new Intent();

    /**
     * Built with this activity so the connection can reach it when the service connects.
     */
    private final ServiceConnection serviceConnection = new WebViewServiceConnection(this);
    /**
     * Holds the bindService result so releaseWebView unbinds only after a successful bind and at
     * most once.
     */
    private boolean isServiceBound = false;
    /**
     * Used by openContact and openContactItem to build XMPP JIDs, so it must be set before those
     * messages arrive.
     */
    ICoreService coreService;

    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Defaults when extras are absent: action 1, share on, not a web app; url may be null.
        url = getIntent().getStringExtra("url");
        action = getIntent().getIntExtra("action", 1);
        withShare = getIntent().getBooleanExtra("with_share", true);
        isWebApp = getIntent().getBooleanExtra("is_web_app", false);

        // The rewrite is skipped for null or empty url, which instead leads setupContent to show
        // the placeholder text.
        if (!TextUtils.isEmpty(url)) {
            url = ChatHelper.replacePatternMatches(url, LinkPatterns.WEB_URL,
                    new String[]{"http://", "https://", "rtsp://"});
        }

        // BIND_ADJUST_WITH_ACTIVITY lets the system weigh the service process's importance by this
        // activity's visibility.
        isServiceBound = bindService(serviceIntent, this.serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);

        if(getIntent() != null) {
            // When the launcher passed app-lock data, the PIN lock is restored before the page is
            // used.
            Bundle saveData = getIntent().getBundleExtra("app_lock_data");
            if (saveData != null) {
                restoreAppLock(this, saveData);
            }
        }
    }

    //恢复密码
    private static void restoreAppLock(Context context, Bundle saveData) {
        com.github.orangegangsters.lollipin.lib.managers.LockUserManager.getInstance().setUserId(saveData.getString("use_id"));
        SettingActivity.setupPasswordLock(context);
    }

    @Override
    protected void setupContent() {
        // Must run before loadData, which calls webView.setCustomTitleFlag on this field.
        webView = (JeWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        // The controller is set before the first load so title and progress callbacks from that
        // load already reach this activity.
        webView.setJeWebViewController(this);
        webView.loadUrl(url);
        webView.setAction(action);
        // loadUrl above still runs on an empty url; the page area is then hidden and the show_text
        // view is shown instead.
        if (TextUtils.isEmpty(url)) {
            findViewById(R.id.show_text).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: keyCode# " + keyCode);
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Teardown run from onPause when finishing: detaches and destroys the web view, unbinds the
     * service, stops location updates, then schedules System.exit(0) on the main looper 700 ms
     * later, ending the whole process.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.removeAllViews();
            // The view is removed from its parent before destroy so the layout no longer holds it.
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }

        if (isServiceBound) {
            this.unbindService(this.serviceConnection);
            this.isServiceBound = false;
        }

        if (locationClient != null) {
            locationClient.stop();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 700);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called with: " + this);
    }

    @Override
    protected void loadData() {
        LayoutInflater inflater = LayoutInflater.from(this);
        actionBarView = inflater.inflate(R.layout.actionbar_webview_layout, null);

        //返回和关闭文字组件
        closeOrReturnLayout = (LinearLayout) actionBarView.findViewById(R.id.close_or_return_Layout);
        backText = (TextView) actionBarView.findViewById(R.id.back_text);
        closeText = (TextView) actionBarView.findViewById(R.id.close_text);
        titleText = (TextView) actionBarView.findViewById(R.id.titleText);
        titleText.setText("");
        //更多按钮
        moreButton = (CustomRippleView) actionBarView.findViewById(R.id.tab_right_btn);
        moreImage = (ImageView) actionBarView.findViewById(R.id.tab_right_image);
        moreImage.setImageResource(R.drawable.tlb_more_n);

        //返回按钮
        backButton = (CustomRippleView) actionBarView.findViewById(R.id.tab_back);
        backImage = (ImageView) actionBarView.findViewById(R.id.tab_back_image);
        // Outside web-app mode the left icon becomes a close icon, matching its click handler,
        // which then always finishes.
        if (!isWebApp) {
            backImage.setImageResource(R.drawable.icon_close);
        }

        moreButton.setVisibility(View.VISIBLE);
        closeOrReturnLayout.setVisibility(isWebApp ? View.VISIBLE : View.GONE);

        //设置title
        title = getIntent().getStringExtra("title");
        // A title given by the intent is shown and the web view is told through setCustomTitleFlag
        // whether one exists; setBar falls back to this value.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            webView.setCustomTitleFlag(true);
        } else {
            webView.setCustomTitleFlag(false);
        }

        //点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWebApp) {
                    finish();
                } else if (webView != null && action == 1
                        && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        //关闭按钮
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //返回按钮
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWebApp) {
                    finish();
                } else if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Builds a new popup on each tap; refresh is always offered, share, copy link and
        // open-in-browser only outside web-app mode.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubMenuPopup popup = new SubMenuPopup(WebViewActivity.this);
                popup.addItem(null, getResources().getString(R.string.refresh), new MenuItemCallback() {

                    @Override
                    public void onSelected() {
                        webView.reload();
                    }
                });
                if (!isWebApp) {
                    popup.addItem(null, getResources().getString(R.string.share_photo), new MenuItemCallback() {

                        @Override
                        public void onSelected() {
                            MediaScanUtil.shareUrl(WebViewActivity.this, webView.getUrl());
                        }
                    });
                    popup.addItem(null, getResources().getString(R.string.copy_link), new MenuItemCallback() {

                        @Override
                        public void onSelected() {
                            // A null clipboard service or URL raises NullPointerException here,
                            // which is caught so the menu tap does nothing instead of crashing.
                            try {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText(null, webView.getUrl()));
                                Toast.makeText(WebViewActivity.this, R.string.copy_in_clipBroad, Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    popup.addItem(null, getResources().getString(R.string.open_in_broswer), new MenuItemCallback() {

                        @Override
                        public void onSelected() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // With no current URL an empty Uri is still sent; a missing
                                // handler raises ActivityNotFoundException, which shows the
                                // cannot_open toast.
                                intent.setData(TextUtils.isEmpty(webView.getUrl()) ? Uri.parse("") : Uri.parse(webView.getUrl()));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(WebViewActivity.this, getResources().getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                // Offset makes the popup's right edge meet the screen's right edge: on a
                // 1080-pixel-wide screen a 400-pixel popup is shifted 680 pixels.
                int x = popup.getWidth();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                popup.showAsDropDown(actionBarView, dm.widthPixels - x, 0);
            }
        });

        // Only the custom view is shown; the default title and up arrow are turned off so they
        // don't share space with it.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && data != null) {
            //多选联系人
            List<Vcard> members = data.getParcelableArrayListExtra("contacts");
            JSONArray array = new JSONArray();
            for (Vcard member : members) {
                // The ordered fastjson object keeps keys in insertion order, so the page sees id,
                // name, avatar in that order.
                JSONObject object = new JSONObject(true);
                object.put("id", StringUtils.parseName(member.getJid()));
                object.put("name", member.getNickName());
                object.put("avatar", member.getAvatarUrl());
                array.add(object);
            }

            String value = array.toString();
            jsCallback.onCallBack(value);
        } else if (requestCode == 1000 && data != null) {
            // A single pick is wrapped in a one-element array so the page parses both contact
            // replies the same way.
            Vcard vcard = data.getParcelableExtra("contact");
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject(true);
            object.put("id", StringUtils.parseName(vcard.getJid()));
            object.put("name", vcard.getNickName());
            object.put("avatar", vcard.getAvatarUrl());
            array.add(object);
            String value = array.toString();
            jsCallback.onCallBack(value);
        } else if (requestCode == 2) {
            data.getStringArrayListExtra("select_result");
        } else if (requestCode == 1 && fileCallbackMulti == null && fileCallback == null && jsCallback != null) {
            //页面的拍照、相册、录像调用: 把得到的文件 Uri 交回页面
            if (resultCode == RESULT_OK) {
                // A data Uri from the picker wins; otherwise the camera or video output file set
                // in photoUri is reported; a cancelled result sends nothing to the page.
                Uri uri = data != null && data.getData() != null ? data.getData() : photoUri;
                if (uri != null) {
                    jsCallback.onCallBack(uri.toString());
                }
            }
        } else if (requestCode == 1) {
            if (VersionUtils.isLollipopOrLater()) {
                if (fileCallbackMulti != null) {
                    // Cancelling answers the WebView with null so its chooser request is closed;
                    // the field is cleared either way.
                    if (resultCode == RESULT_CANCELED) {
                        fileCallbackMulti.onReceiveValue(null);
                        fileCallbackMulti = null;
                    } else {
                        // Stays null when neither a data string nor photoUri exists, or when
                        // parsing throws, and null is then passed to the callback.
                        Uri[] uris = null;
                        try {
                            if (data != null && data.getDataString() != null) {
                                uris = new Uri[]{Uri.parse(data.getDataString())};
                            } else if (photoUri != null) {
                                uris = new Uri[]{photoUri};
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                        fileCallbackMulti.onReceiveValue(uris);
                        fileCallbackMulti = null;
                    }
                }
            } else {
                if (fileCallback != null) {
                    if (resultCode == RESULT_CANCELED) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } else {
                        // The content Uri is turned into a file path and file Uri; if neither that
                        // nor photoUri exists, the callback is cleared without a value.
                        Intent intent = data == null ? null : data;
                        Uri uri = null;
                        if (intent != null && intent.getData() != null) {
                            String path = BitmapUtil.getPathFromUri(this, intent.getData());
                            uri = Uri.fromFile(new File(path));
                        }

                        if (uri != null) {
                            fileCallback.onReceiveValue(uri);
                        } else if (photoUri != null) {
                            fileCallback.onReceiveValue(photoUri);
                        }

                        fileCallback = null;
                    }
                }
            }
        }
    }

    @Override
    public void updateTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void updateProgress(int progress) {
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        fileCallback = uploadMsg;
        launchFileChooser();
    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        fileCallbackMulti = filePathCallback;
        launchFileChooser();
    }

    @Override
    public void onCreateView(WebView webView, Message message) {

    }

    @Override
    public void onHandleMessage(Map<String, String> map, String handlerName, CallBackFunction jsCallback) {
        this.jsCallback = jsCallback;
        switch (handlerName) {
            case "showBar":
                // Boolean.valueOf treats a missing or non-"true" flag as false, so the bar is
                // hidden unless "true" is sent in any letter case.
                boolean showBar = Boolean.valueOf(map.get("flag"));
                if (showBar) {
                    getSupportActionBar().show();
                    setStatusBarTint(Color.parseColor("#FFA00000"));
                } else {
                    getSupportActionBar().hide();
                    setStatusBarTint(Color.parseColor("#000000"));
                }
                break;
            case "setBarColor":
                String barColor = map.get("color");
                if (!TextUtils.isEmpty(barColor)) {
                    try {
                        ((Toolbar) actionBarView.getParent()).setBackgroundColor(Color.parseColor(barColor));
                        setStatusBarTint(Color.parseColor("#000000"));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "makeCallToNumber":
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + map.get("callNumber")));
                startActivity(intent);
                break;
            case "sendSmsToNumber":
                Intent smsIntent = new Intent();
                smsIntent.setAction(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + map.get("callNumber")));
                // The "sms_body" extra pre-fills the message text; a missing SMS app is caught and
                // ignored.
                smsIntent.putExtra("sms_body", map.get("body"));
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case "openDate":
                String format = map.get("format");
                String typeDate = map.get("type");
                String defaultToDate = map.get("default");
                Log.d(TAG, "format " + format + " dateType " + typeDate + " defaultDate " + defaultToDate);
                DateTimePickerDialog dlg;
                // "time" selects mode 1, "date" mode 2, anything else, including null, mode 4.
                if ("time".equals(typeDate)) {
                    dlg = new DateTimePickerDialog(this, 1, format, defaultToDate);
                } else if ("date".equals(typeDate)) {
                    dlg = new DateTimePickerDialog(this, 2, format, defaultToDate);
                } else {
                    dlg = new DateTimePickerDialog(this, 4, format, defaultToDate);
                }
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //什么也不做
                    }
                });
                dlg.setConfirmButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The formatted value is read from a static on DateTimePickerDialog and
                        // sent to the page only on confirm; cancel sends nothing.
                        String date = DateTimePickerDialog.formatSelected();
                        Log.d(TAG, "open date " + date);
                        WebViewActivity.this.jsCallback.onCallBack(date);
                    }
                });
                dlg.show();
                break;

            case "openCamera":
                // createCameraIntent and createVideoIntent set photoUri to their new output file;
                // createPickImageIntent leaves it null so album results depend on the data Uri.
                photoUri = null;
                startActivityForResult(createCameraIntent(), 1);
                break;
            case "openAlbum":
                photoUri = null;
                startActivityForResult(createPickImageIntent(), 1);
                break;
            case "openVideo":
                photoUri = null;
                startActivityForResult(createVideoIntent(), 1);
                break;
            case "openMail":
                try {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    // A missing mail app is caught and reported with the cannot_sendmail toast.
                    mailIntent.setData(Uri.parse("mailto:"+map.get("email")));
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.cannot_sendmail), Toast.LENGTH_SHORT).show();
                }
                break;

            case "exitWebApp":
                finish();
                break;

            case "openContact":
                String userData = map.get("user");
                String type = map.get("type");
                String tenementId = map.get("tenementId");
                String limit = map.get("limit");
                String unselect = map.get("unselect");
                // Preselect flag defaults to true when "unselect" is absent or empty; otherwise
                // parsed, so "false" or any other text gives false.
                boolean unSelect = true;
                if (!TextUtils.isEmpty(unselect)) {
                    unSelect = Boolean.parseBoolean(unselect);
                }
                Log.d(TAG, "type " + type + " tenementId " + tenementId + " limit " + limit);
                try {
                    // "single" picks one member via ForwardMemberActivity (reply under code 1000);
                    // any other type, null included, goes to PickMemberActivity with code 1001.
                    if (type != null && type.equals("single")) {
                        Intent forwardIntent = new Intent(this, ForwardMemberActivity.class);
                        forwardIntent.putExtra("forward_from", 2);
                        forwardIntent.putExtra("pick_member_type", 305);
                        forwardIntent.putExtra("pick_tenement_id", tenementId);
                        forwardIntent.putExtra("limit", limit);
                        startActivityForResult(forwardIntent, 1000);
                    } else {
                        List<JSONWebUser> targetList = JSON.parseObject(userData, new TypeReference<ArrayList<JSONWebUser>>() {
                        });

                        final ArrayList<PickContact> pickContacts = new ArrayList<>();
                        if (targetList != null) {
                            for (JSONWebUser user : targetList) {
                                // Each page user id becomes a JID on the connection's service
                                // name, e.g. id "u7" on service "s" gives "u7@s"; a
                                // RemoteException here starts no picker.
                                String userJid = user.getId() + "@" + coreService.getXmppConnection().getServiceName();
                                if (unSelect) {
                                    pickContacts.add(new PickContact(userJid, true));
                                } else {
                                    pickContacts.add(new PickContact(userJid, false));
                                }

                            }
                        }
                        Intent pickIntent = new Intent(this, PickMemberActivity.class);
                        pickIntent.putExtra("pick_member_type", 305);
                        pickIntent.putExtra("pick_tenement_id", tenementId);
                        pickIntent.putParcelableArrayListExtra("pick_user_jid", pickContacts);
                        pickIntent.putExtra("limit", limit);
                        startActivityForResult(pickIntent, 1001);

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            case "openContactItem":
                // If the service call throws, the JID stays empty and is still compared below.
                final String uid = map.get("id");

                if (!TextUtils.isEmpty(uid)) {
                    String connectUserJid = "";
                    try {
                        connectUserJid = uid + "@" + coreService.getXmppConnection().getServiceName();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The user's own bare JID opens MyNameCardActivity, any other opens
                        // OfficeVcardActivity.
                        if (connectUserJid.equals(coreService.getXmppConnection().getBareXmppUser())) {
                            ChatHelper.startProfileActivity(WebViewActivity.this, MyNameCardActivity.class, connectUserJid, coreService);
                        } else {
                            ChatHelper.startProfileActivity(WebViewActivity.this, OfficeVcardActivity.class, connectUserJid, coreService);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "openUrl":
                // Opens a fresh instance of this activity with only the url set, so the other
                // extras take their defaults.
                Intent urlIntent = new Intent(this, WebViewActivity.class);
                urlIntent.putExtra("url", map.get("url"));
                urlIntent.putExtra("showTitle", "yes");

                startActivity(urlIntent);
                break;
            case "setGps":
                final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // Opens system location settings only when the GPS provider is off; nothing is
                // sent back to the page.
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps) {
                    // 跳转到gps设置界面
                    startActivity(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                break;
            case "getLocation":
                // Any earlier client is stopped before replacement so only one keeps requesting
                // updates.
                if (locationClient != null) {
                    locationClient.stop();
                }
                locationClient = new LocationClient(getApplicationContext());
                locationListener = new WebViewLocationListener(this);
                locationClient.registerLocationListener(locationListener);
                // Options are applied after the client exists and before start so the first fix
                // uses them.
                initLocationOption();
                locationClient.start();
                break;
            case "apiList":
                // Reply shape: [{"plat":"Android","version":<app version>,"apilist":[names from
                // JsFunction.webApiList]}].
                JSONArray result = new JSONArray();
                JSONObject apiInfo = new JSONObject(true);
                apiInfo.put("plat", "Android");
                apiInfo.put("version", ApkFileChecker.getVersionName(this));
                JSONArray webApiList = new JSONArray();
                for (String name : JsFunction.webApiList) {
                    webApiList.add(name);
                }
                apiInfo.put("apilist", webApiList);
                result.add(apiInfo);

                String resultString = result.toString();

                jsCallback.onCallBack(resultString);
                break;
            case "webLog":
                String logInfo = map.get("text");
                JeLog.d(TAG, "This log is from web:" + logInfo);

                JSONArray array1 = new JSONArray();
                JSONObject webLogInfo = new JSONObject(true);
                // "result" is the string "true", not a boolean; time comes from the shared
                // dateTimeFormat.
                webLogInfo.put("result", "true");
                webLogInfo.put("time", DateUtils.dateTimeFormat.get().format(new Date()));

                array1.add(webLogInfo);
                String value = array1.toString();
                jsCallback.onCallBack(value);
                break;
            case "setWebTitle":
                titleText.setText(map.get("title"));
                break;
            case "setBar":
                String hidden = map.get("hidden");
                // A true "hidden" hides the whole custom bar and skips every other setBar key.
                if (!TextUtils.isEmpty(hidden) && Boolean.valueOf(hidden)) {
                    actionBarView.setVisibility(View.GONE);
                    break;
                }
                String centerText = map.get("centerText");
                // centerText wins, then the intent title; with neither, the title flag is cleared.
                if (!TextUtils.isEmpty(centerText)) {
                    titleText.setText(centerText);
                    webView.setCustomTitleFlag(true);
                } else if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                    webView.setCustomTitleFlag(true);
                } else {
                    webView.setCustomTitleFlag(false);
                }

                // Unlike setBarColor this only tints the status bar and leaves the toolbar
                // background alone.
                String background = map.get("color");
                if (!TextUtils.isEmpty(background)) {
                    try {
                        setStatusBarTint(Color.parseColor(background));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                String hideMoreBtn = map.get("hideMoreBtn");
                if (!TextUtils.isEmpty(hideMoreBtn)) {
                    JeLog.d(TAG, "set_bar hideMoreBtn: " + hideMoreBtn);
                    moreButton.setVisibility(Boolean.valueOf(hideMoreBtn) ? View.GONE : View.VISIBLE);
                }

                String gobackUrl = map.get("gobackUrl");
                String leftInfo = map.get("left");
                // "left" is a JSON array of strings, e.g. ["close"] hides the back text and keeps
                // close; with "goback" and a gobackUrl both back controls load that URL instead of
                // stepping back.
                if (!TextUtils.isEmpty(leftInfo)) {
                    List<String> list = JSON.parseObject(leftInfo, new TypeReference<List<String>>() {
                    });
                    if (list != null && !list.isEmpty()) {
                        if (list.contains("goback")) {
                            // Without gobackUrl, a "goback" entry leaves the existing back
                            // listeners in place.
                            if (!TextUtils.isEmpty(gobackUrl)) {
                                backButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (webView != null) {
                                            webView.loadUrl(gobackUrl);
                                        }
                                    }
                                });
                                backText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (webView != null) {
                                            webView.loadUrl(gobackUrl);
                                        }
                                    }
                                });
                            }
                        } else {
                            backText.setVisibility(View.GONE);
                        }

                        if (!list.contains("close")) {
                            closeText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Uses locationClient, so callers must assign it first, as getLocation does.
     */
    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 定位模式、坐标系、定位间隔与是否使用gps
        option.setLocationMode(locationMode);
        option.setCoorType(coorType);
        option.setScanSpan(scanSpan);
        option.setOpenGps(openGps);
        option.b(true);
        option.c(true);
        option.f(true);
        option.g(false);
        option.d(true);
        option.e(true);
        locationClient.setLocOption(option);
    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void launchFileChooser() {
        // Cleared because createChooserIntent builds a camera intent that sets photoUri again; a
        // gallery pick still wins through its data Uri in onActivityResult.
        photoUri = null;
        startActivityForResult(createChooserIntent(), 1);
    }

    private Intent createChooserIntent() {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        // Camera and image-picker entries are listed beside the any-file content intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{createCameraIntent(), createPickImageIntent()});
        chooser.putExtra(Intent.EXTRA_INTENT, createContentIntent());
        return chooser;
    }

    private Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    private Intent createContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }

    private Intent createCameraIntent() {
        // Creates the send directory under external storage if missing and points the camera at a
        // timestamped file there; the Uri is also kept in photoUri for the result.
        File sdDir = Environment.getExternalStorageDirectory();
        File photoDir = new File(sdDir, StoragePaths.photoSendDir);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File file = new File(photoDir, createPhotoFileName());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        return intent;
    }

    private Intent createVideoIntent() {
        File sdDir = Environment.getExternalStorageDirectory();
        File videoDir = new File(sdDir, StoragePaths.photoSendDir);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // Reuses the photo name with ".jpg" swapped for ".mp4", so the pattern
        // PHOTO_yyyyMMdd_HHmmss.mp4 results.
        File file = new File(videoDir, createPhotoFileName().replace(".jpg", ".mp4"));

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        photoUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        return intent;
    }

    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted literal keeps "PHOTO" as text and Locale.US keeps the digits ASCII; two calls
        // in the same second give the same name.
        SimpleDateFormat format = new SimpleDateFormat("'PHOTO'_yyyyMMdd_HHmmss", Locale.US);
        String fileName = format.format(date) + ".jpg";
        return fileName;
    }

    @Override
    public void onResume() {
        // Each lifecycle step is reported to PinActivity so the PIN lock can track when the app
        // leaves and returns.
        super.onResume();
        notifyResumeLifeCycle2(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyPauseLifeCycle2(this);
        // Teardown runs here rather than in onDestroy, as soon as a finishing activity pauses.
        if (this.isFinishing()) {
            releaseWebView();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyStopLifeCycle2(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent() called");
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            if (webView != null) {
                String newUrl = intent.getStringExtra("url");
                webView.loadUrl(newUrl);
            }
        }
    }

    public void notifyResumeLifeCycle2(Activity activity) {
        // A null activity returns early so the lock library is never called with null; the two
        // methods below do the same.
        if (activity == null) {
            return;
        }
        Log.i(TAG, "notifyResumeLifeCycle()");
        PinActivity.notifyResumed(activity);
    }

    public void notifyPauseLifeCycle2(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.i(TAG, "notifyPauseLifeCycle()");

        PinActivity.notifyPaused(activity);
    }

    public void notifyStopLifeCycle2(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.i(TAG, "notifyStopLifeCycle()");

        PinActivity.notifyStopped(activity);
    }

}
