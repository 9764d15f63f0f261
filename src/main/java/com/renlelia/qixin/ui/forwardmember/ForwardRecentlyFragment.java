/*
 * Shows recent chat sessions as a list of forward targets, newest first. setUpList attaches a
 * ForwardAdapter to the ListView and starts a loader, whose CursorLoader queries the sessions
 * provider with PROJECTION. RecentLoaderCallbacks swaps each delivered cursor into the adapter.
 * RecentItemClick reads the tapped row's participant and a display name, then calls forwardTo on
 * the hosting ForwardMemberActivity. The loader is destroyed together with the view, so a
 * recreated view starts a new one.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.ui.adapter.ForwardAdapter;
import com.renlelia.xyjt.R;
import android.text.TextUtils;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import com.renlelia.qixin.providers.Sessions;

public class ForwardRecentlyFragment extends JeFragment {

	/**
	 * Loader id shared by initLoader and destroyLoader; both calls must use the same value to
	 * refer to the same loader.
	 */
	private static final int QUERY_TOKEN = 43652;
	private LoaderCallbacks<Cursor> loaderCallbacks = new RecentLoaderCallbacks(this);

	ForwardAdapter adapter;
	private ListView listView;
	Context context;

	/**
	 * Each existence subquery yields the participant's jid when a matching contacts, friends or
	 * chatRooms row exists, and NULL otherwise. The selection's existContact, existFriend and
	 * existroom tests rely on this. The last avatar_url subquery takes its first row, trying
	 * vcards, then chatRooms, tenements and publicAccounts.
	 */
	static final String[] PROJECTION = {
		BaseColumns._ID, 			// 0
		"participant_name",	// 1
		"lastmessage", 		// 2
		"participant",        //3
		"timestamp",          //4
		"unread", 	//5
		"lastmessage_owner", //6
		"send_state",//7
		"mimetype",//8
		"(select vcards.avatar_url from vcards where vcards.jid=sessions.participant) as avatar_url",
		"(select vcards.nickname from vcards where vcards.jid=sessions.participant) as name", //10
		"(select contacts.jid from contacts where contacts.jid=sessions.participant) as existContact",
		"(select friends.jid from friends where friends.jid=sessions.participant) as existFriend",
		"(select chatRooms.jid from chatRooms where chatRooms.jid=sessions.participant) as existroom",
		"(SELECT vcards.avatar_url FROM vcards WHERE vcards.jid=sessions.participant " +
				"UNION ALL SELECT chatRooms.avatar_url FROM chatRooms WHERE chatRooms.jid=sessions.participant  UNION ALL SELECT tenements.icon FROM tenements WHERE tenements.tid=sessions.participant  UNION ALL SELECT publicAccounts.icon_small_url FROM publicAccounts WHERE publicAccounts.jid=sessions.participant) as avatar_url",
	};

	private AdapterView.OnItemClickListener itemClickListener = new RecentItemClick(this);
	
	
	
	/**
	 * The context set here is replaced by the activity in onActivityCreated; RecentItemClick casts
	 * that value to ForwardMemberActivity.
	 */
	public static ForwardRecentlyFragment newInstance(Context context) {
		ForwardRecentlyFragment fragment = new ForwardRecentlyFragment();
		fragment.context = context;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_recently, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();

		setUpList();
	}

	@Override
	protected void onLazyLoad() {

	}

	@Override
	protected void onRefresh() {
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		getLoaderManager().destroyLoader(QUERY_TOKEN);
	}

	@Override
	protected void setUpList() {
		// The adapter must be assigned before initLoader, because the loader may deliver an
		// existing cursor right away and RecentLoaderCallbacks writes into fragment.adapter.
		// getView is only non-null after onCreateView, which is why this runs from
		// onActivityCreated.
		adapter = new ForwardAdapter(getActivity());
		listView = (ListView) findViewIn(getView(), R.id.fragment_recently);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(QUERY_TOKEN, null, loaderCallbacks);
	}

	static class RecentItemClick implements AdapterView.OnItemClickListener {
		final ForwardRecentlyFragment fragment;

		RecentItemClick(ForwardRecentlyFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> av, View view, int pos, long id)
		{
			String name;
			Cursor cursor = (Cursor) av.getItemAtPosition(pos);
			// Row values are read from the adapter's cursor, so a null or closed cursor ends the
			// tap without forwarding.
			if (cursor == null) {
				return;
			} else {
				if (cursor.isClosed()) {
					return;
				} else {
					String jid = cursor.getString(cursor.getColumnIndex("participant"));
					// The name falls back in order: vcard nickname, then participant_name, then
					// the unknown_name string. A session with neither value forwards with the
					// placeholder.
					name = cursor.getString(cursor.getColumnIndex("name"));
					if (TextUtils.isEmpty(name)) {
						name = cursor.getString(cursor.getColumnIndex("participant_name"));
					}
					if (TextUtils.isEmpty(name)) {
						name = av.getContext().getResources().getString(R.string.unknown_name);
					}
					((ForwardMemberActivity) this.fragment.context).forwardTo(jid, name);
					return;
				}
			}
		}
	}

	static class RecentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		final ForwardRecentlyFragment fragment;

		RecentLoaderCallbacks(ForwardRecentlyFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			this.updateCursor(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the cursor when the loader releases its data, so the adapter no longer reads
			// from it.
			this.fragment.adapter.changeCursor(null);
			return;
		}

		public void updateCursor(Loader<Cursor> paramLoader, Cursor paramCursor)
		{
			this.fragment.adapter.changeCursor(paramCursor);
			return;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			//由于会话表中会存储群组,好友与陌生人,所以查询时需要再关联Contact表与ChatRoom表来做区分
			Uri uri = Sessions.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0,100").build();
			// AND binds tighter than OR, so the existroom test and the customerservice pattern
			// each admit a row on their own. The first group keeps only participants that do not
			// match %jepublic%, are neither system_message nor verfication_message, and have a
			// contact or friend row. The empty-string arguments make existContact != '' true only
			// when its subquery found a row, because comparing NULL yields no true result in SQL.
			return new CursorLoader(this.fragment.getActivity(), uri, ForwardRecentlyFragment.PROJECTION, "participant not like ? and participant!=? and participant!=? and (existContact !=? or existFriend !=?)  or existroom != ? or participant like ?", new String[]{"%jepublic%", "system_message", "verfication_message", "", "", "", "%customerservice@jepublic%"}, "timestamp DESC");
		}
	}
}
