/*
 * Asks the user to retype their password before destroying (type 5) or exiting (any other type)
 * the team whose id arrives in the intent. The typed text is compared with the password from
 * ConfigUtils, and a confirmation dialog is built only on a match. Confirming runs deleteTenement
 * or exitTenement on newOrgManager through TaskExecutor. The activity binds to the core service in
 * onCreate; onDestroy dismisses the dialog, removes newOrgListener from newOrgManager and unbinds.
 */
package com.renlelia.qixin.ui.account;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

public class AccountVerifyPasswordActivity extends JeActivity {

    final String TAG = AccountVerifyPasswordActivity.class.getSimpleName();

    ThemeButton submitButton;
    EditText passwordInput;
    TextView tipsView;

    ICoreService coreService;
    INewOrgManager newOrgManager;
    /**
     * password holds the text read at the last submit click. tenementId is replaced by the intent
     * extra in onCreate and is null when that extra is absent.
     */
    String password = "", tenementId = "";
    /**
     * Selects the action: 5 destroys the team and every other value exits it. onCreate falls back
     * to 6 when the intent has no type, which takes the exit path.
     */
    int type = 0;
    Handler handler;
    /**
     * confirmDialog is the dialog built after a successful password check; the cancel handler and
     * onDestroy both read it.
     */
    Dialog confirmDialog = null, tipDialog = null;

    private View actionBarView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verify_password);

        tenementId = getIntent().getStringExtra("tenementId");
        type = getIntent().getIntExtra("type", 6);
        handler = new Handler();
        // Order matters here. loadData reads tenementId for the title, so the extras must be read
        // first. setupContent must also find the views before initData attaches listeners to
        // passwordInput and submitButton, which would otherwise still be null.
        loadData();
        setupContent();
        initData();

        // bindService returns whether the binding was made. That result is kept in serviceBound so
        // onDestroy unbinds only a binding that exists.
        if (!serviceBound) {
            serviceBound = bindService(coreServiceIntent, serviceConnection, 128);
        }
    }

    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout4, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        titleView = (TextView) actionBarView.findViewById(R.id.titleText);
        titleView.setTextSize(20);
        // The title is the team name that TenementDao looks up by tenementId.
        String title = TenementDao.getInstance(this).getName(tenementId);
        titleView.setText(title);

        // INVISIBLE hides the right button but keeps its space in the layout.
        actionBarView.findViewById(R.id.tab_right_btn).setVisibility(View.INVISIBLE);
        actionBarView.findViewById(R.id.tab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void setupContent() {
        tipsView = (TextView) findView(R.id.text_tips);
        passwordInput = (EditText) findView(R.id.input_auth_code);
        submitButton = (ThemeButton) findView(R.id.submit_btn);
        // type 5 destroys the team, any other type exits it
        if (type == 5) {
            submitButton.setText(getResources().getString(R.string.str_destroy_team));
            submitButton.setEnabled(false);
        } else {
            submitButton.setText(getResources().getString(R.string.str_exit_team));
        }
        // Both branches leave the button disabled. Only the text watcher in initData enables it,
        // once the input holds at least one character.
        submitButton.setEnabled(false);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input, including after the cancel handler clears it, disables submit
                // again, so submit is enabled exactly while the field has text.
                if (TextUtils.isEmpty(editable)) {
                    submitButton.setEnabled(false);
                    if (type == 5) {

                    }
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();
                MobclickAgent.onEvent(AccountVerifyPasswordActivity.this, "do_verify");
                // Repeats the emptiness check at click time, so an empty password shows a centred
                // toast and stops even if the button was enabled.
                if (TextUtils.isEmpty(password)) {
                    Toast toast = Toast.makeText(AccountVerifyPasswordActivity.this, R.string.password_not_empty, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The typed text must equal the stored password exactly. On a mismatch a toast is
                // shown and no dialog is built.
                if (!password.equals(ConfigUtils.getPassword(AccountVerifyPasswordActivity.this))) {
                    Toast toast = Toast.makeText(AccountVerifyPasswordActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String negativeText = getResources().getString(R.string.cancel);
                String positiveText = getResources().getString(R.string.ok);
                // Cancelling clears the input, and the text watcher then disables submit, so the
                // user must retype the password to open the dialog again.
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            passwordInput.setText("");
                            confirmDialog.dismiss();
                        }
                    }
                };
                if (type == 5) {
                    Log.d(TAG, "destroy tenement");
                    String title = getResources().getString(R.string.sub_destroy_team);
                    String message = getResources().getString(R.string.str_tips_destroy_team);
                    confirmDialog = CommonDialogs.showCustomDialog(AccountVerifyPasswordActivity.this, title, message,
                            negativeText, positiveText, cancelListener, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The remote call runs on TaskExecutor rather than in the
                                    // click handler. If newOrgManager has not been set yet,
                                    // confirming does nothing.
                                    TaskExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (newOrgManager != null) {
                                                try {
                                                    newOrgManager.deleteTenement(tenementId);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                    // A RemoteException is passed to newOrgListener as a
                                                    // delete failure with the exception text; this is
                                                    // the same listener that onDestroy unregisters.
                                                    newOrgListener.onDeleteTenementFailure(e.toString());
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    String title = getResources().getString(R.string.sub_exit_team);
                    String message = getResources().getString(R.string.str_tips_exit_team);
                    confirmDialog = CommonDialogs.showCustomDialog(AccountVerifyPasswordActivity.this, title, message,
                            negativeText, positiveText, cancelListener, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Follows the destroy branch, but calls exitTenement and
                                    // reports a RemoteException as an exit failure.
                                    TaskExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (newOrgManager != null) {
                                                try {
                                                    newOrgManager.exitTenement(tenementId);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                    newOrgListener.onExitTenementFailure(e.toString());
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
                // confirmDialog is reassigned on every successful submit, so it refers to the
                // dialog of the latest click.
                confirmDialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // The listener is removed before unbinding, while the remote manager is still reachable. A
        // failure here is only printed.
        if (newOrgManager != null) {
            try {
                newOrgManager.removeNewOrgListener(newOrgListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * One static explicit intent names the service by package and class, and every instance of
     * this activity shares it.
     */
    private static final Intent coreServiceIntent = new Intent();
    static {
        coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }
    private boolean serviceBound = false;

    /**
     * Passed to both bindService and unbindService; unbinding needs the same instance that was
     * used to bind.
     */
    private final ServiceConnection serviceConnection = new CoreServiceConnection2(this);

    /**
     * Given to removeNewOrgListener in onDestroy and used to report remote failures from the
     * confirm handlers.
     */
    AccountVerifyTenementListener newOrgListener = new AccountVerifyTenementListener(this);
}
