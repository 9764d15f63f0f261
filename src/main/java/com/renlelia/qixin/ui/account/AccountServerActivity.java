/*
 * onCreate builds the title-less screen and routes the query, server-setting and back-to-login
 * clicks to onClick. queryServerInfo checks input and network, builds the lookup URL and runs the
 * request on TaskExecutor. Results go to a ServerInfoListener made for this activity, which uses
 * errorView and handler. A server set by hand in ServerSettingActivity skips the lookup:
 * onActivityResult fetches that server's config and opens login.
 */
package com.renlelia.qixin.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.HttpCallback;
import com.renlelia.qixin.IdentifyCodeFetcher;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.exception.JeHttpException;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.config.GeneralConfigListener;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

/**
 * 首次使用时的企业/服务器查询页: 输入企业识别码, 向企业查询地址 (R.string.corp_lookup_url,
 * 为空时为已设置服务器的 IdentifyCodeFetcher 查询路径) 查询企业的服务器配置, 结果由
 * ServerInfoListener 保存后进入登录页。The server can also be set by hand (ServerSettingActivity).
 */
public class AccountServerActivity extends Activity implements View.OnClickListener {

    /**
     * Instance field; not read by the methods here.
     */
    final String TAG = AccountServerActivity.class.getSimpleName();
    /** Request code of the server settings screen. */
    private static final int REQUEST_SERVER_SETTING = 0;

    /** Shows why the lookup failed; ServerInfoListener fills it. */
    TextView errorView;
    /** Main-thread handler; the lookup replies arrive on a worker thread. */
    Handler handler;
    /**
     * Holds the enterprise identify code; it is trimmed before the lookup.
     */
    private EditText identifyCodeEdit;
    private Button queryButton;
    private TextView serverSettingText;
    private TextView backLoginText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_server);
        // Bound to the main looper so the listener can post UI updates from the executor thread.
        handler = new Handler(Looper.getMainLooper());

        identifyCodeEdit = (EditText) findViewById(R.id.identify_code);
        errorView = (TextView) findViewById(R.id.identify_code_tips);
        errorView.setVisibility(View.GONE);
        queryButton = (Button) findViewById(R.id.btn_go);
        serverSettingText = (TextView) findViewById(R.id.server_setting_text);
        backLoginText = (TextView) findViewById(R.id.click_back_login);

        queryButton.setOnClickListener(this);
        serverSettingText.setOnClickListener(this);
        backLoginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                // Trimmed first, so a code of only spaces counts as empty and gets the empty-code
                // error.
                queryServerInfo(identifyCodeEdit.getText().toString().trim());
                break;
            case R.id.server_setting_text:
                startActivityForResult(new Intent(this, ServerSettingActivity.class), REQUEST_SERVER_SETTING);
                break;
            case R.id.click_back_login:
                // Opens the password login and closes this page in one step.
                ActivityNavigator.startActivityAndClose(this, AccountDirectLoginActivity.class);
                break;
            default:
                break;
        }
    }

    private void showError(int resId) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(resId);
    }

    /**
     * Runs the lookup on TaskExecutor; ServerInfoListener gets the reply body or the failure.
     */
    final void queryServerInfo(String identifyCode) {
        // Input checks come first; nothing is sent and no listener is made for an empty code.
        if (TextUtils.isEmpty(identifyCode)) {
            showError(R.string.str_identify_code_empty);
            return;
        }
        // Like the login page, a missing network shows the network menu and leaves the input as
        // is.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonDialogs.showNetworkMenu(this);
            return;
        }
        ChatHelper.hideSoftInputForActivity(this);
        // Hides the error from a previous attempt before the new one starts.
        errorView.setVisibility(View.GONE);

        // One listener per query; both outcomes below reach it exactly once.
        final HttpCallback callback = new ServerInfoListener(this);
        final String url;
        // A URL build failure is reported synchronously on the main thread. Request failures and
        // successes arrive on the executor's thread.
        try {
            // 没有企业查询地址时向已设置的服务器查询 (未设置服务器时查询失败)
            url = IdentifyCodeFetcher.buildUrl(getApplicationContext(), "identifyCode", identifyCode);
        } catch (JeHttpException e) {
            // The return keeps a failed build from starting the task with url unassigned.
            callback.onFailure(e);
            return;
        }
        // The blocking network call stays off the main thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // request returns the reply body, passed on as is.
                    result = IdentifyCodeFetcher.request(url);
                } catch (JeHttpException e) {
                    callback.onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not caught or
                // reported as a request failure.
                callback.onSuccess(result);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A server set by hand replaces the lookup: fetch its config and go on to login.
        if (requestCode == REQUEST_SERVER_SETTING && resultCode == Activity.RESULT_OK) {
            // Fetches the new server's general config in the background; the login page opens at
            // once without waiting for it.
            ClientFactory.createClient(this, new GeneralConfigListener(getApplicationContext()))
                    .getGeneralConfig("");
            // Only after RESULT_OK; a cancelled settings screen leaves the user here.
            ActivityNavigator.startActivityAndClose(this, AccountDirectLoginActivity.class);
        }
    }
}
