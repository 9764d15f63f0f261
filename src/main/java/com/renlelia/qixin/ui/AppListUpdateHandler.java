/*
 * Rebuilds the main activity's popup menu whenever the app agent list changes. The rebuild is
 * posted to the activity's handler, so the shared popupMenuItems list and popupAdapter are changed
 * only on that handler's thread. The menu always starts with the two fixed items newRoomItem and
 * makeConferenceItem, followed by one entry per stored agent. Clicking an agent entry opens either
 * a public-account screen or a web page for that agent.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.providers.AppAgentDao;
import com.renlelia.qixin.service.AppAgent;
import com.renlelia.qixin.service.SubMenuItem;
import com.renlelia.qixin.ui.listener.AppUpdateListener;
import com.renlelia.xyjt.R;

import java.util.List;

class AppListUpdateHandler extends AppUpdateListener {
    final MainActivity activity;

    AppListUpdateHandler(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onAppListUpdate() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens until the activity has created both the adapter and the item
                // list. Even then, the menu is rebuilt only when the version_type string resource
                // equals "yyy" in any case; otherwise it keeps its previous items.
                if (activity.popupAdapter != null && activity.popupMenuItems != null) {
                    if (activity.getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                        // Clearing first makes each update a full rebuild, so agents removed from
                        // the DAO disappear and repeated updates do not duplicate entries.
                        activity.popupMenuItems.clear();
                        activity.popupMenuItems.add(activity.newRoomItem);
                        activity.popupMenuItems.add(activity.makeConferenceItem);
                        List<AppAgent> agents = AppAgentDao.getInstance(activity).getAllAgents();
                        for (final AppAgent agent : agents) {
                            SubMenuItem item = new SubMenuItem(agent.getName());
                            // An agent with an empty or null icon string falls back to a bundled
                            // drawable.
                            if (TextUtils.isEmpty(agent.getIcon())) {
                                item.setIconResId(R.drawable.icon_add_attandance_selector);
                            } else {
                                item.setIcon(agent.getIcon());
                            }

                            item.setUrl(agent.getUrl());

                            item.setOnClickListener(new SubMenuItem.OnClickListener() {

                                @Override
                                public void onClick(SubMenuItem subMenuDTO) {
                                    String url = subMenuDTO.getUrl();
                                    // A click on an item with an empty or null URL does nothing.
                                    // The exact string "broadcast" routes to the public-account
                                    // screen, using the agent captured from the loop for its app
                                    // id.
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.equals("broadcast")) {
                                            //传递broadcast数据
                                            String tenementId = agent.getAppId();
                                            Intent intent = new Intent(activity, PublicAccountActivity.class);
                                            intent.putExtra("tenementId", tenementId);
                                            activity.startActivity(intent);
                                        } else {
                                            //传递url链接到WebView
                                            String oauthIdentify = "";
                                            // If the service call throws, the identifier stays
                                            // empty and the page still opens.
                                            try {
                                                oauthIdentify = activity.xmppConnection.getSystemProperty("client.oauth.userIdentify");
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            Intent intent = new Intent(activity, WebViewActivity.class);
                                            // Every "#chat_redirect" in the URL is replaced by a
                                            // userIdentify query parameter. For example,
                                            // "page?a=1#chat_redirect" with identifier "u1"
                                            // becomes "page?a=1&userIdentify=u1".
                                            intent.putExtra("url", url.replace("#chat_redirect", String.format("&userIdentify=%s", oauthIdentify)));
                                            intent.putExtra("showTitle", "yes");
                                            intent.putExtra("with_share", false);
                                            activity.startActivity(intent);
                                        }
                                    }
                                }
                            });
                            activity.popupMenuItems.add(item);
                        }
                        // The adapter is handed the same list object that was just rebuilt, then
                        // told to redraw.
                        activity.popupAdapter.setItems(activity.popupMenuItems);

                        activity.popupAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
