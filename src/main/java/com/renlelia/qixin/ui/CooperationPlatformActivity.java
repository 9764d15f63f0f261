/*
 * Shows the promotion list screen of the cooperation platform. onCreate sets the layout and binds
 * the core service through initViews. setupContent either starts PromotionLoadTask or, with no
 * network, shows a notice and closes the page after three seconds. loadData supplies the custom
 * action bar, whose back button finishes the activity, and onDestroy unbinds the service if the
 * bind succeeded.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Promotion;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 合作平台入口
 */
public class CooperationPlatformActivity extends JeActivity implements View.OnClickListener {
    private static final String TAG = CooperationPlatformActivity.class.getSimpleName();
    ListView promotionListView;
    List<Promotion> promotions = new ArrayList<Promotion>();
    Dialog dialog;
    IVcardManager vcardManager;
    IContactManager contactManager;
    PromotionAdapter adapter;

    /** 获取本core服务的intent **/
    private static final Intent serviceIntent = new Intent();
    static {
        serviceIntent.setComponent(new ComponentName(
                "com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    /** 绑定core服务的connection */
    private final ServiceConnection serviceConnection = new CooperationServiceConnection(this);
    /** 判断是否绑定过core服务 */
    private boolean serviceBound = false;
    ICoreService coreService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_cooperation_platform);
        initViews();
    }

    /**
     * The bind result is kept so onDestroy unbinds only after a successful bind.
     */
    @Override
    protected void initViews() {
        // 绑定service
        serviceBound = bindService(serviceIntent, serviceConnection,
                128);
    }

    @Override
    protected void setupContent() {
        promotionListView = (ListView) this.findView(R.id.promotion_listview);
        // Offline: a progress dialog with the network-failure message stays up while a background
        // thread sleeps three seconds and then finishes the activity; an interrupt skips the
        // finish.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonDialogs.showProgressDialog(this,getResources()
                    .getString(R.string.tip),getResources()
                    .getString(R.string.networkfail));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        CooperationPlatformActivity.this.finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Online: promotions load on a newly created cached thread pool.
            new PromotionLoadTask(this).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Replaces the action bar with the shared custom layout, wires its back button to onClick and
     * sets the promotion title.
     */
    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_layout2, null);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(customNav);
        customNav.findViewById(R.id.tab_back).setOnClickListener(this);
        TextView titleText = (TextView) customNav.findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.promotion));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        JeLog.d(TAG, "onDestory");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                this.finish();
                break;
        }
    }
}
