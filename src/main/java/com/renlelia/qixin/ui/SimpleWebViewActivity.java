/*
 * Shows one web page in a JeWebView, under a custom action bar with back, close and "more"
 * buttons. onCreate reads the url, action and share flag from the launching intent and passes the
 * url through ChatHelper.replacePatternMatches with the web-url pattern and the http, https and
 * rtsp prefixes. setupContent then creates and loads the web view, and loadData builds the action
 * bar; this order matters because loadData calls setCustomTitleFlag on webView. The web view
 * reports back through the JeWebViewController methods: title, progress and bridge messages that
 * can show, hide or recolour the bars or open another page. The popup menu reports share,
 * copy-link and open-in-browser through the PhotoMenuListener methods, each acting on the web
 * view's current url.
 */
package com.renlelia.qixin.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.browser.JeWebView;
import com.renlelia.qixin.browser.JeWebViewController;
import com.renlelia.qixin.ui.dialog.PhotoMenuListener;
import com.renlelia.qixin.ui.dialog.PhotoMenuPopup;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.LinkPatterns;
import com.renlelia.qixin.utils.MediaScanUtil;
import com.renlelia.xyjt.R;

import java.util.Map;

public class SimpleWebViewActivity extends JeActivity implements JeWebViewController, PhotoMenuListener {
    public static final String TAG = SimpleWebViewActivity.class.getSimpleName();
    private String title;
    private String url;
    private JeWebView webView;
    private ProgressBar progressBar;
    private TextView  titleView;
    private ImageView rightImage;
    private CustomRippleView rightButton;
    /**
     * A new popup is built on every tap of the right button, and dismissListener reads this field
     * when clicked, so it always dismisses the latest popup; it stays null until the first tap.
     */
    PhotoMenuPopup morePopup;
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            morePopup.dismiss();
        }
    };

    /**
     * Read from the "action" extra with a default of 1 and passed to the web view; onKeyDown walks
     * web history only when it is 1.
     */
    private int action;
    /**
     * The intent default is true, so the more button is shown unless the launcher passes false.
     */
    private boolean withShare = false;
    View actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        url = (String) getIntent().getStringExtra("url");
        action = (int)getIntent().getIntExtra("action", 1);
        withShare = getIntent().getBooleanExtra("with_share", true);
        url = ChatHelper.replacePatternMatches(url, LinkPatterns.WEB_URL, new String[]{"http://","https://","rtsp://"});

        Log.d(TAG, "onCreate() called with: " + url);

        setupContent();
        loadData();
    }

    /**
     * Initialize view about web page
     * */
    @Override
    protected void setupContent() {

        webView = (JeWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        webView.setJeWebViewController(this);
        // An empty url is still handed to loadUrl, but the web view is then hidden and the
        // show_text view is shown in its place.
        webView.loadUrl(url);
        webView.setAction(action);
        if (TextUtils.isEmpty(url)) {
            findViewById(R.id.show_text).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true after stepping back one page when the web view has history, and false otherwise
     * so the caller can handle the back press; unlike onKeyDown it ignores action.
     */
    public boolean handleBack() {
        boolean handle = false;
        if (webView != null && webView.canGoBack()) {
            handle = true;
            webView.goBack();
        }
        return handle;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // With action 1 and web history, back steps back one page; any other key, action or empty
        // history falls through to super.onKeyDown.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && action == 1) {
            if (webView.canGoBack()) {
                result = true;
                webView.goBack();
            }
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called with: " );
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void loadData() {

        // Inflated with no parent; it is attached later as the action bar's custom view, and
        // setBarColor relies on its parent then being a Toolbar.
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_webview_layout, null);
        titleView = (TextView)actionBarView.findViewById(R.id.titleText);
        titleView.setText("");
        rightButton = (CustomRippleView) actionBarView.findViewById(R.id.tab_right_btn);
        rightImage = (ImageView) actionBarView.findViewById(R.id.tab_right_image);
        rightImage.setImageResource(R.drawable.tlb_more_n);

        // 根据关于活动外开页面设置是否显示分享按钮
        rightButton.setVisibility(withShare == true ? View.VISIBLE : View.INVISIBLE);

        title = (String)getIntent().getStringExtra("title");
        // A non-empty "title" extra is shown at once and setCustomTitleFlag(true) is passed to the
        // web view; otherwise false is passed and the text stays empty until updateTitle sets it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            webView.setCustomTitleFlag(true);
        } else {
            webView.setCustomTitleFlag(false);
        }

        // back_text, close_text and tab_back all end in finish() through finishActivity or
        // exitActivity; none of them goes back through web history.
        actionBarView.findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        actionBarView.findViewById(R.id.close_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        actionBarView.findViewById(R.id.tab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup = new PhotoMenuPopup(SimpleWebViewActivity.this, dismissListener);
                // The save entry is hidden and the copy-link and open-browser entries are shown.
                morePopup.saveLayout.setVisibility(View.GONE);
                morePopup.copyLinkLayout.setVisibility(View.VISIBLE);
                morePopup.openBrowserLayout.setVisibility(View.VISIBLE);

                morePopup.setMenuListener(SimpleWebViewActivity.this);
                // Shifting by -offsetX lines the popup's right edge up with the bar's right edge:
                // a 300 px popup under a 1080 px bar gives offsetX -780, so the popup spans 780 to
                // 1080.
                int offsetX = morePopup.getWidth() - actionBarView.getWidth();
                morePopup.showAsDropDown(actionBarView, -offsetX, 0);
            }
        });
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //不显示标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    /**
     * JeWebView's controller to do something to update View of SimpleWebViewActivity
     * */
    @Override
    public void updateTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void updateProgress(int progress) {
        // Shown only while progress is below 100; for example 45 leaves the bar visible and 100
        // hides it.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress != 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {

    }

    @Override
    public void onCreateView(WebView view, Message resultMsg) {

    }

    @Override
    public void onHandleMessage(Map<String, String> params, String method, CallBackFunction callBackFunction) {
        // method must not be null, since a switch on a null String throws NullPointerException;
        // "mainbar" and unknown names do nothing.
        switch (method) {
            case "mainbar":
                break;
            case "showBar":
            {
                // Boolean.valueOf is true only for "true" in any case, so a missing or other flag
                // hides the action bar and tints the status bar black.
                if ( Boolean.valueOf(params.get("flag"))) {
                    //show
                    getSupportActionBar().show();
                    setStatusBarTint(Color.parseColor("#FFA00000"));
                } else {
                    //hide
                    getSupportActionBar().hide();
                    setStatusBarTint(Color.parseColor("#000000"));
                }
                break;
            }
            case "setBarColor":
            {
                Toolbar parent = (Toolbar)actionBarView.getParent();
                // The color must be in a form Color.parseColor accepts, such as "#RRGGBB"; a
                // missing color, or one it rejects (such as "#fff"), leaves both bars as they are.
                String color = params.get("color");
                if (!TextUtils.isEmpty(color)) {
                    try {
                        parent.setBackgroundColor(Color.parseColor(color));
                        // The status bar is set to black only when the toolbar colour was parsed.
                        setStatusBarTint(Color.parseColor("#000000"));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case "setWebTitle":
                titleView.setText(params.get("title"));
                break;
            case "openUrl":
            {
                // Opens the page in WebViewActivity with showTitle "yes", leaving this activity on
                // the back stack.
                final String url = params.get("url");
                Intent intent = new Intent(SimpleWebViewActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("showTitle", "yes");
                startActivity(intent);
                break;
            }

        }
    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    @Override
    public void onSave() {
        //nothing
    }

    @Override
    public void onShare() {

       // Shares the page currently shown, which after navigation may differ from the url this
       // activity was started with.
       MediaScanUtil.shareUrl(SimpleWebViewActivity.this, webView.getUrl());
    }

    @Override
    public void onCopyLink() {
        // A NullPointerException during the copy is only logged, and the toast is then skipped.
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, webView.getUrl());
            cmb.setPrimaryClip(clip);

            Toast.makeText(SimpleWebViewActivity.this, R.string.copy_in_clipBroad, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenBrowser() {
        try {
            Intent intent= new Intent(Intent.ACTION_VIEW);
            // An empty current url becomes an empty Uri; if no activity can view the data, the
            // cannot_open toast is shown.
            intent.setData(TextUtils.isEmpty(webView.getUrl()) ? Uri.parse("") : Uri.parse(webView.getUrl()));
            startActivity(intent);

        }catch(ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(SimpleWebViewActivity.this, getResources().getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent() called" );
    }

    public void finishActivity(){
        finish();
    }

    public void exitActivity(){
        finish();
    }
}
