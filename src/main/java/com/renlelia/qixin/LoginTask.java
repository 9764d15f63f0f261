package com.renlelia.qixin;

import android.os.AsyncTask;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.XmppConnectionAdapter;

/**
 * Auto login at boot (start mode 22): connect and log in with the saved account through the
 * connection adapter. On success the service loads what a login loads (CoreService.loadAsync);
 * on any failure but a wrong password the adapter's background login keeps retrying.
 */
public class LoginTask extends AsyncTask<XmppConnectionAdapter, Integer, Integer> {

    private static final String TAG = LoginTask.class.getSimpleName();

    /** 开机启动模式 */
    static final int START_BOOT_MODE = 22;

    private final CoreService service;
    private XmppConnectionAdapter adapter;

    public LoginTask(CoreService service) {
        this.service = service;
    }

    @Override
    protected Integer doInBackground(XmppConnectionAdapter... params) {
        adapter = params[0];
        JeLog.d(TAG, "[###Login Process###]auto login connect");
        if (!adapter.connect(-1)) {
            JeLog.w(TAG, "[###Login Process###]auto login connect fail");
            return XmppConnectionAdapter.LOGIN_FAIL_UNKNOWN;
        }
        int ret = adapter.login();
        JeLog.d(TAG, "[###Login Process###]auto login result " + ret);
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == null || adapter == null) {
            return;
        }
        if (result == XmppConnectionAdapter.LOGIN_SUCC) {
            service.loadAsync();
        } else if (result == XmppConnectionAdapter.LOGIN_FAIL_AUTH_FAILED) {
            // A wrong password will not get better by retrying; the user logs in by hand.
            JeLog.w(TAG, "[###Login Process###]auto login auth failed");
        } else {
            adapter.startLoginInBackground(START_BOOT_MODE);
        }
    }
}
