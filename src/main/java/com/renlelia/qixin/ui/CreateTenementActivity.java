/*
 * Lets the user type a team name and submit it for creation through the bound core service.
 * onCreate only binds the service. When the connection arrives, the result listener is registered,
 * then the action bar, the views and the text watcher are set up in that order, because initData
 * uses the views that setupContent finds. The create button stays disabled while the field is
 * empty. A click either shows a tip for a rejected name or escapes the name and hands it to
 * CreateTenementTask. onDestroy unbinds and unregisters the listener.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

public class CreateTenementActivity extends JeActivity
        implements View.OnClickListener {
    public static final String TAG = CreateTenementActivity.class.getSimpleName();
    /**
     * Shared by every instance. The static block gives it an explicit component, so bindService
     * targets exactly the CoreService class in the com.renlelia.xyjt package.
     */
    private static final Intent componentIntent = new Intent();

    static {
        componentIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    /**
     * Set on connect and cleared on disconnect. It stays null until the connection callback runs,
     * so nothing may use it from onCreate.
     */
    ICoreService coreService;
    Dialog progressDialog = null;

    private EditText teamNameEdit;
    ThemeButton createButton;
    private TextView titleView;
    private View backView;
    private View actionBarView;
    TextView tipsView;

    /**
     * Holds the last submitted name, replaced by its escaped form once validation passes.
     */
    private String teamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tenement);

        // bound records whether bindService succeeded, and onDestroy only unbinds when it is true.
        // With BIND_ADJUST_WITH_ACTIVITY the service's importance follows this activity's
        // visibility.
        bound = bindService(componentIntent, connection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    /* interface for NewOrgListener */
    CreateTenementListener newOrgListener = new CreateTenementListener(this);

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            coreService = ICoreService.Stub.asInterface(service);
            // The result of createTenement arrives through this listener; onDestroy removes it.
            try {
                coreService.getNewOrgManager().addNewOrgListener(newOrgListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // the screen is built once the service is there, as the other JeActivity screens do
            loadData();
            setupContent();
            initData();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes onDestroy skip listener removal once the service has
            // gone away.
            coreService = null;
        }
    };

    private boolean bound = false;

    Handler handler = new Handler();


    @Override
    protected void setupContent() {
        createButton = (ThemeButton) findView(R.id.btn_create);
        // Starts disabled; the afterTextChanged watcher added in initData turns it on once the
        // field holds text.
        createButton.setEnabled(false);
        teamNameEdit = (EditText) findView(R.id.team_name_edit);
        tipsView = (TextView) findView(R.id.tips);
    }

    @Override
    protected void initData() {
        // Needs the views found by setupContent, which runs just before this in
        // onServiceConnected.
        createButton.setOnClickListener(this);
        teamNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // isEmpty is true only for null or zero length, so a name made of spaces still
                // enables the button and is left to checkNameLength.
                if (TextUtils.isEmpty(editable)) {
                    createButton.setEnabled(false);
                } else {
                    createButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Inflated with no parent, then installed as the custom action bar view with the default
        // title and up arrow turned off.
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout4, null);
        titleView = (TextView) actionBarView.findViewById(R.id.titleText);
        titleView.setText(R.string.create_team);
        backView = actionBarView.findViewById(R.id.tab_back);
        // The back view shares onClick with the create button; the view id picks the branch.
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                ChatHelper.hideSoftInputForActivity(this);
                finish();
                break;
            case R.id.btn_create:
                teamName = teamNameEdit.getText().toString();

                // Empty text does nothing here; the disabled button normally stops this case
                // already.
                if (!TextUtils.isEmpty(teamName)) {
                    // checkNameLength gets a limit of 20. Result 1, 2 or 3 shows the matching tip
                    // and stops. Any other result, for example 0, reaches the default branch and
                    // starts creation, even though default is written first.
                    int code = ChatHelper.checkNameLength(teamName, 20, false);
                    switch (code) {
                        default:
                            // The length check ran on the raw input, while the log and the task
                            // receive the escaped form.
                            teamName = ChatHelper.escapeHtmlEntities(teamName);
                            JeLog.d(TAG, "Click to CreateTenementAsynTask, mTeamName: " + teamName);
                            new CreateTenementTask(this, teamName).execute();
                            break;
                        case 1:
                            tipsView.setText(getResources().getString(R.string.name_empty));
                            break;
                        case 2:
                            tipsView.setText(getResources().getString(R.string.str_team_name_too_long));
                            break;
                        case 3:
                            tipsView.setText(getResources().getString(R.string.str_team_name_contain_err_char));
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService does not trigger onServiceDisconnected, so coreService still holds its
        // proxy for the removal below. A RemoteException there is only printed.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        try {
            // Removal runs only when coreService is set and getContactManager returns non-null.
            if (coreService != null && coreService.getContactManager() != null) {
                coreService.getNewOrgManager().removeNewOrgListener(newOrgListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        newOrgListener = null;
    }
}
