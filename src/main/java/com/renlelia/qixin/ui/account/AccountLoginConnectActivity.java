/*
 * Runs the connecting step of sign-in behind a full-screen splash dialog. It requests the general
 * config and the server address, then either logs in at once (auto-login) or first runs a
 * pre-login RPC whose account status decides whether to go on. Logging in stores the credentials
 * and binds to the core service. LoginTask works with the bound ICoreService, sends progress codes
 * to showProgressStatus and its final code to onLoginResult. The outcome leads to the main or
 * recommend-friend page, the direct login page with a reason, or a reset- or modify-password web
 * page, while the bound flag and preLoginRequest let onDestroy undo the binding and release the
 * RPC client.
 */
package com.renlelia.qixin.ui.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.EimRpcClient;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.config.GeneralConfigListener;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.JeMap;
import com.renlelia.qixin.service.LoginAsyncTask;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.ForgetPsdWebViewActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.RecommendFriendActivity;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountLoginConnectActivity extends JeActivity {

    /**
     * Intent extra keys written by createIntentWithExtras and read back in onCreate; EXTRA_ACCOUNT
     * is also the key under which gotoMain passes the account to RecommendFriendActivity.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_AUTO_LOGIN_BY_USERID = "AutoLoginByUserId";
    /** 头像的本地path */
    private static final String EXTRA_AVATAR_PATH = "avatarPath";
    /** 登录后是否跳转到推荐好友页 */
    private static final String EXTRA_IS_RECOMMEND = "isRecomend";
    final String tag = AccountLoginConnectActivity.class.getSimpleName();

    ProgressDialog progressDialog;
    /**
     * Core service binder: LoginTask reads the XMPP connection and vcard manager from it, and
     * gotoMain asks it to build the notification, so it must be set before either runs.
     */
    ICoreService coreService;
    AsyncTask<ICoreService, Integer, Integer> loginTask;
    /**
     * Kept so onDestroy can hand the pre-login client back to ClientFactory.release.
     */
    private EimRpcClient preLoginRequest;
    final ServiceConnection serviceConnection = new CoreServiceConnection(this);
    private ContextMenuDialog contextMenuDialog;
    /**
     * Explicit-component intent for the core service, used both by bindService in doLogin and by
     * startService in onLoginResult; the static block fills in the component once per class load.
     */
    static final Intent serviceIntent = new Intent();
    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    /**
     * True only while a successful bindService has not yet been undone; every unbind path checks
     * it and then resets it, so the connection is unbound at most once.
     */
    boolean bound = false;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which yields null for any extra
     * that createIntentWithExtras left out because it was empty.
     */
    String account = "";
    String password = "";
    String avatarPath = "";
    private String avatarUrl = "";
    boolean autoLogin = false;
    private boolean isRecommend = false;
    /**
     * Not assigned in this class; onLoginResult reads the XMPP user from it on a result of 1, so
     * it must be set before that result arrives.
     */
    public IXmppConnection xmppConnection;

    /**
     * Plain phone and password login: no avatar, no recommend-friend page and no auto-login.
     */
    public static Intent createIntent(Context context, String phone, String password) {
        return createIntentWithExtras(context, phone, password, null, false, false);
    }

    /**
     * @param avatarPath 可能为空
     */
    public static Intent createIntentWithExtras(Context context, String phone, String password, String avatarPath,
                                                boolean isRecomend, boolean isAutoLogin) {

        // Empty strings are left out rather than stored, so the receiving onCreate sees null for
        // them; the two boolean flags are always written.
        Intent intent = new Intent(context, AccountLoginConnectActivity.class);
        if(!TextUtils.isEmpty(phone)) {
            intent.putExtra(EXTRA_ACCOUNT, phone);
        }
        if(!TextUtils.isEmpty(password)) {
            intent.putExtra(EXTRA_PASSWORD, password);
        }
        if(!TextUtils.isEmpty(avatarPath)) {
            intent.putExtra(EXTRA_AVATAR_PATH, avatarPath);
        }
        intent.putExtra(EXTRA_IS_RECOMMEND, isRecomend);
        intent.putExtra(EXTRA_AUTO_LOGIN_BY_USERID, isAutoLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        avatarPath = getIntent().getStringExtra(EXTRA_AVATAR_PATH);
        isRecommend = getIntent().getBooleanExtra(EXTRA_IS_RECOMMEND, false);
        autoLogin = getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN_BY_USERID, false);
        JeLog.i(tag, "account: " + account
              + ", password: " + ChatHelper.maskSecret(password)
              + ", avatarPaht: " + avatarPath
              + ", isRecomend: " + isRecommend
              + ", isAutoLogin: " + autoLogin);

        // The dialog is already shown and has its content view when this returns, so the message
        // view of the login_progress layout can be looked up right away.
        progressDialog = createLoadingDialog();
        TextView tv = (TextView) progressDialog.findViewById(R.id.message);
        tv.setText(getResources().getString(R.string.connecting));

        JeLog.d(tag, "[###Login Process###]AccountLoginConnectActivity getGeneralCfg start...");
        // 获取客户端通用配置信息
        ClientFactory.createClient(this, new GeneralConfigListener(getApplicationContext()))
              .getGeneralConfig("");
        JeLog.d(tag, "[###Login Process###]AccountLoginConnectActivity mServerAddr start...");
        // Login waits for the server address. On success, auto-login sends the intent's account
        // and password straight to doLogin, and otherwise the pre-login check runs. On failure the
        // flow ends on the direct login page with the generic login error.
        JeApplication.serverAddr.request(getApplicationContext(), new ServerAddr.ResponseListener() {
            @Override
            public void onSussess() {
                JeLog.i(tag, "ResponseListener.onSussess, mAutoLogin: " + autoLogin);
                if(autoLogin) {
                    doLogin(account, password);
                } else {
                    startPreLogin();
                }
            }
            @Override
            public void onFailure(JeJSONRPCException e) {
                JeLog.e(tag, "ResponseListener.onFailure, Msg: " + e.getMessage());
                JeLog.d(tag, "[###Login Process###]AccountLoginConnectActivity mServerAddr sonFailure");
                gotoDirectLogin(getResources().getString(R.string.login_error));
            }
        });

    }

    /**
     * These lifecycle hooks are left empty; all setup in this class happens in onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void setupContent() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Builds the non-cancelable full-screen splash dialog. The bundled welcome image is shown and
     * scaled first. A cached priority image replaces it when its URL is configured, the current
     * time lies between the configured start and end times, and the cache file exists. Otherwise
     * the cached default image replaces it when that URL is set and its file exists.
     */
    ProgressDialog createLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(this, R.style.commonDialog);
        dialog.setCancelable(false);
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.login_progress, null);
        ImageView launchImgView = (ImageView) view.findViewById(R.id.launch_image_view);
        // 默认图
        launchImgView.setImageResource(R.drawable.welcome);
        BitmapFactory.Options opts = BitmapUtil.getResourceDimension(getResources(), R.drawable.welcome);
        // The dimensions decoded from the resource are overwritten with the drawable's intrinsic
        // size, so scaling works from the size the ImageView actually holds.
        opts.outWidth = launchImgView.getDrawable().getIntrinsicWidth();
        opts.outHeight = launchImgView.getDrawable().getIntrinsicHeight();
        scaleImageToScreen(launchImgView, opts);

        // 获取欢迎页配置信息以及对应的本地缓存文件
        final String priorImgUrl = ConfigUtils.getConfigValue(getApplicationContext(), "client.start.priority.img");
        File priorCacheFile;
        // The cache-file assignment inside the condition runs only when the URL is set and the
        // time check passes; if the file is null or missing, control falls to the default-image
        // branch.
        if(!TextUtils.isEmpty(priorImgUrl)
                && DateUtils.isNowInRange(ConfigUtils.getConfigValue(getApplicationContext(), "client.start.priority.img.start.time"),
                    ConfigUtils.getConfigValue(getApplicationContext(), "client.start.priority.img.end.time"))
                && (priorCacheFile = GlideImageLoader.getCachedFileByUrl(this, priorImgUrl)) != null
                && priorCacheFile.exists()) {
            // 优先级图片
            setImageFromFile(launchImgView, priorCacheFile);
            // Dimensions are re-read from the cached file so the scale matches the replacement
            // image, not the welcome resource.
            opts = BitmapUtil.getImageDimension3(priorCacheFile);
            scaleImageToScreen(launchImgView, opts);
        } else {
            final String defaultImgUrl = ConfigUtils.getConfigValue(getApplicationContext(), "client.start.default.img");
            if(!TextUtils.isEmpty(defaultImgUrl)) {
                File cacheFile = GlideImageLoader.getCachedFileByUrl(this, defaultImgUrl);
                // 默认图片
                if(cacheFile != null && cacheFile.exists()) {
                    setImageFromFile(launchImgView, cacheFile);
                    opts = BitmapUtil.getImageDimension3(cacheFile);
                    scaleImageToScreen(launchImgView, opts);
                }
            }
        }
        dialog.setContentView(view);
        /** 设置为全屏 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog window is sized to the display's full width and height in pixels.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    // 根据屏幕的分辨率来缩放图片
    private void scaleImageToScreen(ImageView imageView, BitmapFactory.Options opts) {

        // Only the width ratio is used, and it is applied to both axes, so the image fills the
        // screen width and keeps its aspect ratio. For example, a 720-pixel-wide image on a
        // 1080-pixel screen gets scale 1.5, and a height of 1280 becomes 1920. The scale is
        // post-multiplied onto the view's current matrix.
        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float scale = (float) screenWidth / imageWidth;
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postScale(scale, scale);
        // The matrix set next takes effect only with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }

    /**
     * A decoding failure, whether a null bitmap or an exception, leaves the view's current image
     * untouched.
     */
    private void setImageFromFile(ImageView imageView, File imageFile) {
        BitmapDrawable drawable = null;
        try {
            Bitmap bitmap =BitmapFactory.decodeFile(imageFile.getPath());
            if(bitmap != null) {
                drawable = new BitmapDrawable(getResources(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Sends the account and ApkFileChecker's check code in a pre-login RPC; the answer is handled
     * by PreLoginListener, which holds this activity.
     */
    final void startPreLogin() {
        JeLog.d(tag, "[###Login Process###]AccountLoginConnectActivity requireUserName and RPCPreLoginListener, account: " + account);
        PreLoginListener listener = new PreLoginListener(this);
        preLoginRequest = ClientFactory.createClient(getApplicationContext(), listener);
        preLoginRequest.preLogin(account, ApkFileChecker.getCheckCode(this));
    }

    /**
     * Saves the credentials for the service login, clears the logged-out flag, and binds to the
     * core service with BIND_AUTO_CREATE so the service is created if needed. On the pre-login
     * path the values are the uid and the second value from handleLoginResponse, not the typed
     * account; on auto-login they are the intent's account and password.
     */
    private void doLogin(String phone, String password) {
        JeLog.d(tag, "[###Login Process###]AccountLoginConnectActivity doLogin");

        ConfigUtils.setAccount(getApplicationContext(), phone);
        ConfigUtils.setPassword(getApplicationContext(), password);
        if(ConfigUtils.isLoggedOut(getApplicationContext())) {
            ConfigUtils.setLoggedOut(getApplicationContext(), false);
        }

        // bound keeps bindService's return value, so a failed bind is never unbound later.
        bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Turns a progress code from LoginTask into feedback, but only while the splash dialog is
     * showing. Only the first value is read, so at least one must be passed. Codes 4, 5, 6, 7, 8
     * and 13 each show a centred toast, and 4 also opens the server settings menu unless the
     * activity is finishing. Code 12 changes the dialog text to login success, and any other code
     * is ignored.
     */
    protected void showProgressStatus(Integer... progre) {

        if (progressDialog != null && progressDialog.isShowing()) {

            switch (progre[0].intValue()) {
                case 4: {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.connect_error,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (!isFinishing()) {
                        showServerConnectFailMenu();
                    }
                    break;
                }
                case 5: {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.phone_or_password_incorrect,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                case 6: {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.sdcard_unmouted,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                case 7: {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.get_contacts_fail,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                case 8: {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.get_ntxinfo_fail,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                case 12: {
                    TextView tv = (TextView) progressDialog.findViewById(R.id.message);
                    tv.setText(getResources().getString(R.string.login_success));
                    break;
                }
                case 13: {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.login_error,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles LoginTask's final code. The service is started first, so it stays running whatever
     * the outcome, even after the unbind on failure. Code 1 is success, any code with bit 0x100
     * set is a failure, and 8 means the password must be changed. Any other code leaves the
     * activity open with nothing done.
     */
    protected void onLoginResult(Integer result) {

        startService(serviceIntent);

        // 登录成功
        if (result.intValue() == 1) {
            // Success stores the XMPP user and resets the failure counter; a RemoteException here
            // is only logged, and navigation to the main page still happens.
            try {
                ConfigUtils.saveXmppUser(getApplicationContext(),
                        xmppConnection.getXmppUser());
                ConfigUtils.setLoginFailCount(getApplicationContext(), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            JeLog.d(tag, "[###Login Process###]login succ then startService then gotoMain()");
            gotoMain();
        } else if ((result.intValue() & 0x100) != 0) {
            // 登录失败
            JeLog.d(tag, "[###Login Process###]login fail");

            // The binding is dropped before leaving; the service itself stays started by the call
            // above.
            if (bound) {
                JeLog.d(tag, "[###Login Process###]login fail then unbindService");

                unbindService(serviceConnection);
                bound = false;
            }

            // 累计登录失败次数,达到5次跳转到重置密码页
            if((result.intValue() & 1) != 0) {
                int loginFailCount = ConfigUtils.getLoginFailCount(AccountLoginConnectActivity.this);
                ConfigUtils.setLoginFailCount(AccountLoginConnectActivity.this, (loginFailCount + 1));
                if((loginFailCount + 1) >= 5) {
                    JeLog.d(tag, "[###Login Process###]login fail too much time, jump to ForgetPsdWebViewActivity");
                    Intent intent = new Intent(AccountLoginConnectActivity.this, ForgetPsdWebViewActivity.class);
                    intent.putExtra("url", ConfigUtils.getConfigValue(getApplicationContext(), "client.resetPwd.url"));
                    intent.putExtra("with_share", false);
                    ActivityNavigator.startActivityAndClose(AccountLoginConnectActivity.this, intent);
                    return;
                }
            }

            // 直接跳到密码登陆界面
            gotoDirectLogin(getResources().getString(R.string.phone_or_password_incorrect));
        } else if(result.intValue() == 8) {
            // 需要修改密码
            if(bound) {
                JeLog.d(tag, "[###Login Process###]login modify pwd then unbindService");

                unbindService(serviceConnection);
                bound = false;
            }
            // 弹出提示框,点击后跳转到修改密码界面
            String text = ConfigUtils.getPwdPolicyMessage(getApplicationContext());
            CommonDialogs.showOptionalDialog(AccountLoginConnectActivity.this, text, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountLoginConnectActivity.this, ForgetPsdWebViewActivity.class);
                    intent.putExtra("url", ConfigUtils.getConfigValue(AccountLoginConnectActivity.this, "client.modifyPwd.url"));
                    intent.putExtra("with_share", false);
                    ActivityNavigator.startActivityAndClose(AccountLoginConnectActivity.this, intent);
                }
            });
        }
    }

    /**
     * Login step tied to this activity. After the base doInBackground returns 1, it uploads the
     * chosen avatar if there is one and, on first use, fetches the user's own vcard. Progress
     * values go to showProgressStatus and the final code to onLoginResult.
     */
    public static class LoginTask extends LoginAsyncTask {

        final AccountLoginConnectActivity activity;

        @Override
        @SuppressLint("InlinedApi")
        protected void onPreExecute() {

            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {

                return;

            }

        }

        @Override
        protected void onProgressUpdate(Integer... progre) {
            activity.showProgressStatus(progre);
        }

        @Override
        protected Integer doInBackground(ICoreService... services) {
            int result = super.doInBackground(services);
            // 登录成功
            if (result == 1) {
                try {
                    // Both the bare XMPP user and the vcard manager come from the activity's
                    // coreService, which must be set by now.
                    String xmppUser = activity.coreService.getXmppConnection().getBareXmppUser();
                    IVcardManager vcardManager = activity.coreService.getVcardManager();
                    // 第一次使用需要获取自己的vcard信息
                    boolean isFirstUse = PreferenceStore.isFirstUse(activity.getApplicationContext());
                    if(!TextUtils.isEmpty(activity.avatarPath)) {
                        // This inner catch means a failed avatar upload is only logged and does
                        // not stop the first-use vcard fetch below; the returned URL is only
                        // logged.
                        try {
                            String mAvatarUrl = vcardManager.upLoadAvatar(activity.avatarPath);
                            JeLog.d(activity.tag, "[###Login Process###]upLoadAvatar mAvatarUrl " + mAvatarUrl + " jid " + xmppUser);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    if(isFirstUse) {
                        JeLog.d(activity.tag, "[###Login Process###]is first use, need to  getVcard " + xmppUser);
                        List<String> jids = new ArrayList<>();
                        jids.add(xmppUser);
                        // The user's own bare JID is wrapped in a one-element JeMap for
                        // getTempVcard.
                        vcardManager.getTempVcard(new JeMap(jids), true, "jid");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            // The base result is returned unchanged; neither the avatar nor the vcard step alters
            // it.
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // After the base onPostExecute, the code goes to the activity, which decides where to
            // navigate.
            activity.onLoginResult(result);
        }

        public LoginTask(AccountLoginConnectActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }
    }

    /**
     * Offers a single server-settings item. Position 0 opens ServerSettingActivity without
     * finishing this activity, and any other position does nothing. The dialog is kept in
     * contextMenuDialog.
     */
    final void showServerConnectFailMenu() {
        String[] items = {getResources().getString(
                R.string.setting_servers)};
        String title = getResources().getString(R.string.server_connect_fail);
        contextMenuDialog = new ContextMenuDialog(this, title, items, 1);
        contextMenuDialog.setListener(new PairListener() {

            @Override
            public void onPairChanged(int pos, int value) {
                switch (pos) {
                    case 0: {
                        Intent intentSetting = new Intent(
                                AccountLoginConnectActivity.this,
                                ServerSettingActivity.class);
                        startActivity(intentSetting);
                        break;
                    }

                    default:
                        break;
                }

            }

        });

        contextMenuDialog.show();
    }

    /**
     * Decides from the pre-login answer. A missing uid or status, or an unknown status, gives the
     * generic login error. A status of normal stores the typed account as recent and logs in with
     * the uid and the xmppUser value. The statuses dimission, inactive and lock each go to the
     * direct login page with their own message.
     */
    private void handleLoginResponse(String uid, String xmppUser, String accStatus) {
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(accStatus)) {
            gotoDirectLogin(getResources().getString(R.string.login_error));
            return;
        }
        // accStatus is known to be non-empty here, so equals is never called on null.
        if(accStatus.equals("normal")) {
            ConfigUtils.saveRecentAccount(AccountLoginConnectActivity.this, account);
            doLogin(uid, xmppUser);
        } else if(accStatus.equals("dimission")) {
            gotoDirectLogin(getResources().getString(R.string.acc_dimission));
        } else if(accStatus.equals("inactive")) {
            gotoDirectLogin(getResources().getString(R.string.acc_inactive));
        } else if(accStatus.equals("lock")) {
            gotoDirectLogin(getResources().getString(R.string.acc_locked));
        } else {
            gotoDirectLogin(getResources().getString(R.string.login_error));
        }
    }

    /**
     * Pre-login (or the older username request) is done: the uid, the password and the account
     * status go on to the login itself. Called from the RPC listeners.
     */
    static void loginAfterPreCheck(AccountLoginConnectActivity activity, String uid, String password,
                                   String accStatus) {
        // The password argument arrives as handleLoginResponse's xmppUser parameter, which doLogin
        // then stores as the password.
        activity.handleLoginResponse(uid, password, accStatus);
    }

    /**
     * A pre-login failure: back to the direct login page, which shows the message.
     */
    static void showLoginError(AccountLoginConnectActivity activity, String message) {
        activity.gotoDirectLogin(message);
    }

    /**
     * Leaves for the post-login page after clearing the force-logout and need-relogin flags.
     * isRecommend selects RecommendFriendActivity, which also gets the account; otherwise
     * MainActivity opens. avatarUrl is attached only when non-empty. The notification is then
     * built through coreService, and this activity finishes.
     */
    void gotoMain() {

        ConfigUtils.setForceLogout(this, false);
        ConfigUtils.setNeedRelogin(this, false);

        if(isRecommend) {
            JeLog.d(tag, "[###Login Process###]gotoMain jump to RecommendFriendActivity");
            Intent intent = new Intent(this, RecommendFriendActivity.class);
            if(!TextUtils.isEmpty(avatarUrl)) {
                intent.putExtra("avatarUrl", avatarUrl);
            }
            intent.putExtra(EXTRA_ACCOUNT, account);
            startActivity(intent);
        } else {
            JeLog.d(tag, "[###Login Process###]gotoMain jump to MainActivity");
            Intent mainIntent = new Intent(this, MainActivity.class);
            if(!TextUtils.isEmpty(avatarUrl)) {
                mainIntent.putExtra("avatarUrl", avatarUrl);
            }
            startActivity(mainIntent);
        }

        // A RemoteException from buildNotification is only logged; the activity still finishes.
        try {
            coreService.buildNotification();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        /** 需要finish */
        finish();
    }

    /**
     * 跳转到直接登录页，根据提示语进行不同的显示
     */
    private void gotoDirectLogin(String text) {
        // The text travels in the reason extra, and finishing here takes this connecting screen
        // off the back stack.
        JeLog.d(tag, "[###Login Process###]RPCPreLoginListener onRequestFailed then jum to AccountDirectLoginActivity");
        Intent intent = new Intent(this, AccountDirectLoginActivity.class);
        intent.putExtra("reason", text);
        startActivity(intent);
        finish();
    }


    /**
     * Cleanup runs however the flow ended: unbind only if still bound, release the pre-login
     * client if one was created, and dismiss the splash dialog if it is still visible so its
     * window does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        JeLog.d(tag, "onDestroy");

        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

        if (preLoginRequest != null) {
            ClientFactory.release(preLoginRequest);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
