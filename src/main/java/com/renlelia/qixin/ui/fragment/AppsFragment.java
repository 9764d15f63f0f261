/*
 * Grid of the work apps stored by AppAgentDao, read again on each onResume and whenever a service
 * listener posts message 1 or 2 to the public handler. MainActivity controls the listeners'
 * lifetime: initAllAppInfoLoader registers the app, org and public account listeners once the core
 * service is available, and destroyAllAppInfoLoader removes them and drops pending messages. A tap
 * marks a new app as read in both the service and the local store, then opens either the public
 * account screen or a WebView. AppsAdapter keeps its own copy of the list and fills each cell from
 * it.
 */
package com.renlelia.qixin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.providers.AppAgentDao;
import com.renlelia.qixin.service.AppAgent;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.PublicAccountActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用标签页：列出企业的工作应用（apps 表）。应用列表更新（what 1）和公众号变化（what 2）
 * 都经 handler 回到主线程重新读取列表。
 */
public class AppsFragment extends Fragment {
    private static final String TAG = AppsFragment.class.getSimpleName();

    /**
     * 监听器把事件发到这里：1 列表更新或组织更新，2 新状态或公众号变化。两者都重新读取列表。
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    reloadApps();
                    break;
                default:
                    break;
            }
        }
    };

    private final AppsUpdateListener appUpdateListener = new AppsUpdateListener(this);
    private final AppsOrgListener orgListener = new AppsOrgListener(this);
    private final AppsPushListener pushListener = new AppsPushListener(this);
    /**
     * Prevents a second registration when initAllAppInfoLoader is called again, and lets destroy
     * skip the removal when nothing was added.
     */
    private boolean listenersAdded = false;

    private GridView gridView;
    private TextView emptyView;
    private AppsAdapter adapter;
    private ICoreService coreService;

    public AppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        gridView = (GridView) view.findViewById(R.id.apps_grid);
        emptyView = (TextView) view.findViewById(R.id.apps_empty);
        // The GridView shows this text whenever the adapter holds no items.
        gridView.setEmptyView(emptyView);
        adapter = new AppsAdapter(inflater.getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItem reads from the adapter's own copy, so the app that opens matches the
                // cell that was drawn.
                openApp(adapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again on every resume shows changes made while the fragment was hidden.
        reloadApps();
    }

    /**
     * 由 MainActivity 在核心服务连上后调用：注册应用、组织和公众号监听器。
     */
    public void initAllAppInfoLoader(MainActivity activity) {
        coreService = activity.getCoreService();
        // coreService is stored even when the listeners are already registered.
        if (coreService == null || listenersAdded) {
            return;
        }
        try {
            coreService.getAppManager().addAppUpdateListener(appUpdateListener);
            // The org and public account managers are skipped when null.
            if (coreService.getNewOrgManager() != null) {
                coreService.getNewOrgManager().addNewOrgListener(orgListener);
            }
            if (coreService.getPublicAccountManager() != null) {
                coreService.getPublicAccountManager().addMessageListener(pushListener);
            }
            // Set only after every call has returned. On a RemoteException it stays false, so a
            // later call tries the registration again.
            listenersAdded = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 由 MainActivity.onDestroy 调用：去掉 initAllAppInfoLoader 注册的监听器。
     */
    public void destroyAllAppInfoLoader(MainActivity activity) {
        // Queued reload messages are dropped first, even when no listener was added, so no reload
        // runs after teardown.
        handler.removeCallbacksAndMessages(null);
        if (coreService == null || !listenersAdded) {
            return;
        }
        try {
            coreService.getAppManager().removeAppUpdateListener(appUpdateListener);
            if (coreService.getNewOrgManager() != null) {
                coreService.getNewOrgManager().removeNewOrgListener(orgListener);
            }
            if (coreService.getPublicAccountManager() != null) {
                coreService.getPublicAccountManager().removeMessageListener(pushListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Cleared even after a RemoteException, so a later init registers the listeners anew.
        listenersAdded = false;
    }

    final void reloadApps() {
        // Before onCreateView, or once the fragment is detached, there is nothing to fill, and
        // listener messages that arrive then are ignored.
        if (adapter == null || getActivity() == null) {
            return;
        }
        // Reads all stored agents on each call, and setItems replaces the whole grid with the
        // result.
        List<AppAgent> agents = AppAgentDao.getInstance(getActivity()).getAllAgents();
        JeLog.d(TAG, "reloadApps: " + agents.size());
        adapter.setItems(agents);
    }

    /**
     * 与主界面“+”菜单的应用项相同："broadcast" 打开应用的公众号，其它地址用 WebView 打开，
     * "#chat_redirect" 换成 userIdentify 参数。
     */
    final void openApp(AppAgent agent) {
        String url = agent.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Runs only for a new app and only while a service is present: readApp tells the
            // service, then the row is stored again with both flags cleared and the grid is
            // reloaded, so the tip disappears.
            if (agent.isNew() && coreService != null) {
                coreService.getAppManager().readApp(agent.getAppId());
                agent.setIsNew(false);
                agent.setIsNotify(false);
                AppAgentDao.getInstance(getActivity()).insert(agent);
                reloadApps();
            }
        } catch (RemoteException e) {
            // A RemoteException here skips the local update, but the app still opens below.
            e.printStackTrace();
        }
        // "broadcast" is a marker rather than an address; the app id goes to PublicAccountActivity
        // as tenementId.
        if (url.equals("broadcast")) {
            Intent intent = new Intent(getActivity(), PublicAccountActivity.class);
            intent.putExtra("tenementId", agent.getAppId());
            startActivity(intent);
        } else {
            // Stays empty when there is no service or the call fails, so the url then receives
            // "&userIdentify=" with no value.
            String userIdentify = "";
            try {
                if (coreService != null) {
                    userIdentify = coreService.getXmppConnection().getSystemProperty("client.oauth.userIdentify");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // String.replace changes every occurrence; for example, a url ending in
            // "page#chat_redirect" with identity "u1" ends in "page&userIdentify=u1".
            intent.putExtra("url", url.replace("#chat_redirect", String.format("&userIdentify=%s", userIdentify)));
            intent.putExtra("showTitle", "yes");
            intent.putExtra("with_share", false);
            intent.putExtra("is_web_app", true);
            startActivity(intent);
        }
    }

    /**
     * Keeps its own list; setItems copies the agents into it, so the list passed in is not held.
     */
    static class AppsAdapter extends BaseAdapter {
        private final Context context;
        private final List<AppAgent> items = new ArrayList<AppAgent>();

        AppsAdapter(Context context) {
            this.context = context;
        }

        void setItems(List<AppAgent> agents) {
            items.clear();
            // A null list leaves the grid empty.
            if (agents != null) {
                items.addAll(agents);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AppAgent getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since the agents are not given stable ids here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses recycled cells but looks up the child views on every call, as no holder is
            // kept.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false);
            }
            AppAgent agent = items.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
            TextView name = (TextView) view.findViewById(R.id.app_name);
            TextView newTip = (TextView) view.findViewById(R.id.app_new_tip);
            name.setText(agent.getName());
            // The tip shows when an app is either new or flagged for notify.
            newTip.setVisibility(agent.isNew() || agent.isNotify() ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(agent.getIcon())) {
                // Setting the drawable here also replaces whatever icon a recycled cell was
                // showing; with a url, Glide shows the same drawable until the image loads.
                icon.setImageResource(R.drawable.icon_add_attandance_selector);
            } else {
                Glide.with(context).load(agent.getIcon())
                        .placeholder(R.drawable.icon_add_attandance_selector).into(icon);
            }
            return view;
        }
    }
}
