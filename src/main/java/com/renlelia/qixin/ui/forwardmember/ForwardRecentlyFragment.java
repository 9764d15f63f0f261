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

/**
 * Lists recent chat sessions as forward targets. Rows come from a loader into ForwardAdapter, and
 * a tap hands the chosen jid and name to the hosting activity.
 */
public class ForwardRecentlyFragment extends JeFragment {

	/**
	 * Loader id. initLoader and destroyLoader must use the same value so that tearing down the
	 * view stops this query.
	 */
	private static final int QUERY_TOKEN = 43652;
	private LoaderCallbacks<Cursor> loaderCallbacks = new ForwardRecentlyFragment$2(this);

	ForwardAdapter adapter;
	private ListView listView;
	Context context;

	/**
	 * Rows are read by column name, not by position. The existContact, existFriend and existroom
	 * subqueries give the jid, or null when there is no matching row. The loader's selection uses
	 * them to tell contacts, friends and rooms apart.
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

	private AdapterView.OnItemClickListener itemClickListener = new ForwardRecentlyFragment$1(this);
	
	
	
	/**
	 * The click listener casts this context to ForwardMemberActivity, so it must be that activity.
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

		// This runs here and not in onCreateView because setUpList reads getView().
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
		
		// Stops loader callbacks once the list is gone. A later onActivityCreated builds a new
		// adapter and calls initLoader again.
		getLoaderManager().destroyLoader(QUERY_TOKEN);
	}

	@Override
	protected void setUpList() {
		adapter = new ForwardAdapter(getActivity());
		listView = (ListView) findViewIn(getView(), R.id.fragment_recently);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(QUERY_TOKEN, null, loaderCallbacks);
	}
}
