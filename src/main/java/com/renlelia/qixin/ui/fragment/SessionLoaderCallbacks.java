/*
 * Connects SessionFragment to its session loader. It creates the SessionCursorLoader query, or no
 * loader while the activity or XMPP connection is missing. Each result toggles the empty-list tip,
 * sets the unread badge on the main tab and replaces the adapter's items. A reset hides the tip
 * and clears the adapter.
 */
package com.renlelia.qixin.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.renlelia.qixin.model.session.SessionBaseInfo;
import com.renlelia.qixin.providers.PublicAccounts;
import com.renlelia.qixin.providers.Sessions;
import com.renlelia.qixin.ui.MainActivity;

import java.util.List;

class SessionLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final SessionFragment fragment;

    SessionLoaderCallbacks(SessionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader loader, Object list) {
        bindSessions(loader, (List<SessionBaseInfo>)list);
    }
    
    @Override
    public Loader<List<SessionBaseInfo>> onCreateLoader(int id, Bundle args) {
        FragmentActivity context = fragment.getActivity();
        SessionFragment.SessionCursorLoader loader = null;
        if(context != null && fragment.xmppConnection != null){
            String selection = "lastmessage!=? OR show_session_flag==?";
            String[] selectionArgs = new String[]{"", String.valueOf(1)};
            String newSortOrder = "top_timestamp_flag DESC,_priority DESC,timestamp DESC";
            Uri uri = Sessions.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0,100")
                    .build();
            loader = new SessionFragment.SessionCursorLoader(context, new Uri[]{
                    uri,
                    PublicAccounts.CONTENT_URI
            }, SessionFragment.PROJECTION, selection, selectionArgs, newSortOrder);
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        fragment.sessionTipView.setVisibility(View.GONE);
        fragment.sessionAdapter.replaceItems(null);
    }

    /**
     * An empty or null list shows the tip and hides the badge. The name totalUnread holds a View
     * visibility constant, not a count.
     */
    public void bindSessions(Loader<List<SessionBaseInfo>> loader, List<SessionBaseInfo> list) {        
        int sessionCount = list != null ? list.size() : 0;
        // 有会话，则消除会话提示文字
        fragment.sessionTipView.setVisibility(sessionCount > 0 ? View.GONE : View.VISIBLE);

        //有未读消息时显示导航栏未读提示
        int totalUnread = sessionCount > 0 && fragment.hasUnreadSessions(list) ? View.VISIBLE : View.GONE;
        ((MainActivity)fragment.getActivity()).setSessionTabTip(totalUnread);

        fragment.sessionAdapter.replaceItems(list);
    }
}
