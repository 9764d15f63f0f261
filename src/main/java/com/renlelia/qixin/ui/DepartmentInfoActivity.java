/*
 * Runs DepartmentLoadTask for the tid and jid passed in through createIntent. onCreate reads both
 * extras, installs a custom action bar with only the back button active, and binds the core
 * service. Once connected, it fetches the NewOrgManager and, if that succeeds, calls initViews,
 * which starts the task on a fresh cached thread pool. A RemoteException from the manager lookup
 * is printed and no loading starts.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.xyjt.R;

import java.util.concurrent.Executors;

public class DepartmentInfoActivity extends JeActivity {

    private static final String TAG = DepartmentInfoActivity.class.getSimpleName();
    private static final Intent componentIntent = new Intent();

    static {
        componentIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    /**
     * Set on connect and cleared on disconnect, so it is null whenever the service is not
     * connected.
     */
    INewOrgManager newOrgManager;
    ICoreService coreService;

    private static final String KEY_TID = "key_tid";
    private static final String KEY_JID = "key_jid";

    private String tid;
    private String jid;

    /**
     * Puts the two extras that onCreate reads back under KEY_TID and KEY_JID; a missing extra
     * reads back as null.
     */
    public static Intent createIntent(Context context, String tid, String jid) {
        Intent intent = new Intent(context, DepartmentInfoActivity.class);
        intent.putExtra(KEY_TID, tid);
        intent.putExtra(KEY_JID, jid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_layout);

        tid = getIntent().getStringExtra(KEY_TID);
        jid = getIntent().getStringExtra(KEY_JID);

        // The action bar is built before binding, so it appears without waiting for the service.
        loadData();

        bound = bindService(componentIntent, connection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    protected void setupContent() {

    }

    @Override
    protected void loadData() {
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout6, null);
        TextView titleView = (TextView) actionBarView.findViewById(R.id.titleText);
        titleView.setText(R.string.title_department);
        View addView = actionBarView.findViewById(R.id.tab_back);
        addView.setOnClickListener(this);
        // INVISIBLE hides tab_more but keeps its space in the layout.
        actionBarView.findViewById(R.id.tab_more).setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void initViews() {
        // Each call creates a new cached thread pool and a new task, once for every time
        // onServiceConnected runs.
        new DepartmentLoadTask(this).executeOnExecutor(Executors.newCachedThreadPool(), tid, jid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                finish();
                break;
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            coreService = ICoreService.Stub.asInterface(service);
            try {
                newOrgManager = coreService.getNewOrgManager();
            } catch (RemoteException e) {
                e.printStackTrace();
                // Returning here skips initViews, so nothing loads when the manager can't be
                // fetched.
                return;
            }
            initViews();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Both references are cleared together because the manager came from the lost service.
            coreService = null;
            newOrgManager = null;
        }
    };

    private boolean bound = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bound is true only when bindService succeeded in onCreate.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }



}
