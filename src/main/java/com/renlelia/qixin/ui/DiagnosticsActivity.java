package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import java.net.InetAddress;

/**
 * 问题诊断界面 (opened from the settings list). "数据诊断" runs ConnectivityDiagnosisTask, which
 * calls checkConnection, and starts one ConnectionTestTask per configured server; "问题诊断" runs
 * ProblemDiagnosisTask, which calls checkProblem. Every finding is appended to resultView.
 */
public class DiagnosticsActivity extends JeActivity {
    private static final String TAG = DiagnosticsActivity.class.getSimpleName();

    /** Address placeholder of ConfigUtils and ServerAddr when no server is set. */
    private static final String NO_ADDRESS = "0.0.0.0";

    /** Shown by the diagnosis tasks while they run; the later task replaces it. */
    DoingDialog doingDialog;
    /** Result lines of all checks, appended in the order they finish. */
    TextView resultView;

    private ConnectivityDiagnosisTask connectivityTask;
    private ProblemDiagnosisTask problemTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);
        setupContent();
        loadData();
    }

    @Override
    protected void setupContent() {
        resultView = findView(R.id.diagnosis_result_text);
        findView(R.id.diagnosis_connection_btn).setOnClickListener(this);
        findView(R.id.diagnosis_problem_btn).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.diagnosis_problem);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diagnosis_connection_btn:
                resultView.setText("");
                connectivityTask = new ConnectivityDiagnosisTask(this);
                connectivityTask.execute();
                // The socket tests run beside the diagnosis and append their own lines.
                String[][] servers = getServers();
                for (String[] server : servers) {
                    new ConnectionTestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, server);
                }
                break;
            case R.id.diagnosis_problem_btn:
                resultView.setText("");
                problemTask = new ProblemDiagnosisTask(this);
                problemTask.execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityTask != null) {
            connectivityTask.cancel(true);
        }
        if (problemTask != null) {
            problemTask.cancel(true);
        }
    }

    /**
     * The servers from the app's settings, each as {address, port, label} for ConnectionTestTask.
     * An address that is not set is passed as "", which the test reports as "ip is null".
     */
    String[][] getServers() {
        ServerAddr serverAddr = JeApplication.serverAddr;
        return new String[][] {
                {addressOrEmpty(ConfigUtils.getInnerAddress(this)), String.valueOf(ConfigUtils.getPort(this)),
                        getString(R.string.diagnosis_inner_server)},
                {addressOrEmpty(ConfigUtils.getOuterAddress(this)), String.valueOf(ConfigUtils.getOuterPort(this)),
                        getString(R.string.diagnosis_outer_server)},
                {addressOrEmpty(serverAddr.mXmppLoginIP), String.valueOf(serverAddr.mXmppLoginPort),
                        getString(R.string.diagnosis_xmpp_server)}
        };
    }

    private static String addressOrEmpty(String address) {
        return (address == null || NO_ADDRESS.equals(address)) ? "" : address;
    }

    /**
     * 诊断联通性 (background thread): the network must be connected and every configured server
     * name must resolve.
     */
    boolean checkConnection() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            postResult(getString(R.string.diagnosis_network_unavailable));
            return false;
        }
        postResult(getString(R.string.diagnosis_network_type, NetworkUtils.getNetworkTypeName(this)));
        boolean ok = true;
        for (String[] server : getServers()) {
            if (TextUtils.isEmpty(server[0])) {
                continue;
            }
            try {
                InetAddress address = InetAddress.getByName(server[0]);
                postResult(getString(R.string.diagnosis_resolved, server[2], address.getHostAddress()));
            } catch (Exception e) {
                JeLog.e(TAG, "resolve " + server[0] + " failed: " + e.getMessage());
                postResult(getString(R.string.diagnosis_resolve_failed, server[2]));
                ok = false;
            }
        }
        return ok;
    }

    /**
     * 诊断是否存在问题 (background thread): network, core service and server settings. Each
     * problem found is listed; true when none is found.
     */
    boolean checkProblem() {
        boolean ok = true;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            postResult(getString(R.string.diagnosis_network_unavailable));
            ok = false;
        }
        if (!JeApplication.isCoreServiceRunning(this)) {
            postResult(getString(R.string.diagnosis_service_not_running));
            ok = false;
        }
        if (TextUtils.isEmpty(addressOrEmpty(ConfigUtils.getInnerAddress(this)))
                && TextUtils.isEmpty(addressOrEmpty(ConfigUtils.getOuterAddress(this)))) {
            postResult(getString(R.string.diagnosis_no_server));
            ok = false;
        }
        ServerAddr serverAddr = JeApplication.serverAddr;
        if (serverAddr.mIsFailed) {
            postResult(getString(R.string.diagnosis_server_addr_failed));
            ok = false;
        }
        if (TextUtils.isEmpty(addressOrEmpty(serverAddr.mXmppLoginIP))) {
            postResult(getString(R.string.diagnosis_no_xmpp_server));
            ok = false;
        }
        if (ok) {
            postResult(getString(R.string.diagnosis_no_problem));
        }
        return ok;
    }

    /** Appends one line to resultView on the UI thread. */
    private void postResult(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultView != null) {
                    resultView.append(line + "\n");
                }
            }
        });
    }
}
