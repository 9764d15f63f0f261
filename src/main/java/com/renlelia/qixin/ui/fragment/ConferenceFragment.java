/*
 * Shows a conference screen that merges two lists in one RecyclerView adapter. One list holds
 * conferences fetched from the remote conference manager by ConfListLoader; the other holds
 * call-history rows with call_type 0, read from the converse-logs content provider by
 * CallHistoryLoader. onShow drives setup in a fixed order: bind the remote listeners, build the
 * views and adapter, start both loaders, then force a conference reload. Each loader callback
 * records whether its own list came back empty, and the empty text is shown only when both did.
 * The static conferences list is replaced on every conference load and is what findConference
 * searches.
 */
package com.renlelia.qixin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.model.contactlist.ContactListModel;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.providers.ConverseLogsContract;
import com.renlelia.qixin.service.CallLogsInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.adapter.MultipleConfLogsRecylerAdapter;
import com.renlelia.qixin.ui.widget.ActionListener;
import com.renlelia.qixin.ui.widget.JeSwipeRefreshLayout;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.qixin.utils.DialTonePlayer;
import com.renlelia.qixin.utils.FullyLinearLayoutManager;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.database.Cursor;
import com.renlelia.qixin.model.loaders.BaseCursorLoader;
import com.renlelia.qixin.utils.DateUtils;
import java.util.Date;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import java.util.Collections;

public class ConferenceFragment extends JeFragment {
	static final String TAG = ConferenceFragment.class.getSimpleName();
	ConfListLoader confListLoader;
	private static final String[] CALL_LOG_PROJECTION = new String[]{"_id", "call_user", "call_name", "call_avatarId", "call_type", "call_id", "call_state", "call_num", "data_type", "starttime", "(select vcards.nickname from vcards where vcards.jid=converseLogs.call_user) as caller_name"};
	private static int DEFAULT_CODE = 301;
	JeSwipeRefreshLayout swipeRefreshLayout;
	ProgressLayout progressLayout;
	/**
	 * Shared by every instance; each ConfListLoader run replaces this reference with the list
	 * returned by the conference manager, and findConference reads it.
	 */
	static List<Conference> conferences = new ArrayList();
	private FragmentCallback listener;
	private TextView emptyView;
	private FrameLayout resultLayout;
	private ContactListModel callLogSource;
	private RecyclerView recyclerView;
	MultipleConfLogsRecylerAdapter<CallLogItem> adapter;
	private ReconnectHandler connectionListener = new ReconnectHandler(this);
	ICoreService coreService;
	ISipPhoneManager sipPhoneManager;
	private ISipPhoneManager phoneManager;
	private IXmppConnection xmppConnection;
	private IConferenceManager conferenceManager;
	private ConferenceFragmentListener conferenceListener = new ConferenceFragmentListener(this);
	private ConferenceOverHandler conferenceOverListener = new ConferenceOverHandler(this);
	private DialTonePlayer progressHelper;
	private AudioManager audioManager;
	private SipPhoneEventHandler phoneListener;
	/**
	 * Static and copy-on-write, so iterating it is not disturbed by concurrent writes; onDestroy
	 * empties it.
	 */
	private static List<CallLogsInfo> callLogs = new CopyOnWriteArrayList();
	private boolean isPad = false;
	private boolean isPhone = false;
	/**
	 * The empty view needs both flags true, and each flag is set only by its own loader's
	 * onLoadFinished, so the false defaults keep the empty view hidden until both loaders have
	 * reported.
	 */
	boolean hasNoCallLogs = false;
	boolean hasNoConfs = false;
	public boolean loaded;

	/**
	 * Message 101 shows or hides the conference tab tip according to the Boolean carried in obj,
	 * and message 102 always shows it. The loader callbacks also use this handler for their
	 * delayed switch to content.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101:
					((MainActivity) getActivity()).setConferenceTabTip(((Boolean) msg.obj).booleanValue() ? View.VISIBLE : View.GONE);
					break;
				case 102:
					((MainActivity) getActivity()).setConferenceTabTip(View.VISIBLE);
			}

		}
	};
	private LoaderManager.LoaderCallbacks<List<SingleSessionItem>> confListCallbacks = new LoaderManager.LoaderCallbacks<List<SingleSessionItem>>() {
		@Override
		public Loader<List<SingleSessionItem>> onCreateLoader(int id, Bundle args) {
			// Kept in a field so reloadData and the swipe gesture can call onContentChanged on it;
			// the loader receives the coreService that bindServices stored before initLoader ran.
			confListLoader = new ConfListLoader(ConferenceFragment.this.getActivity(), coreService);
			return confListLoader;
		}

		@Override
		public void onLoadFinished(Loader<List<SingleSessionItem>> loader, List<SingleSessionItem> data) {
			adapter.clearConfLogs(data);
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}

			// An empty conference list alone does not show the empty text; the call-history flag
			// must also be true.
			hasNoConfs = data.size() == 0;
			setEmptyVisible(hasNoCallLogs && hasNoConfs);
			// After 500 ms the progress layout switches to content; this path passes a list
			// holding the dialpad layout id, while the call-history path calls showContent without
			// arguments.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (progressLayout != null) {
						List<Integer> resIds = new ArrayList(3);
						resIds.add(Integer.valueOf(R.id.dialpad_layout));
						progressLayout.showContent(resIds);
					}

				}
			}, 500L);
		}

		@Override
		public void onLoaderReset(Loader<List<SingleSessionItem>> loader) {
			adapter.clearConfLogs(null);
		}
	};
	private LoaderManager.LoaderCallbacks<List<GroupSessionItem>> callHistoryCallbacks = new LoaderManager.LoaderCallbacks<List<GroupSessionItem>>() {
		@Override
		public Loader<List<GroupSessionItem>> onCreateLoader(int id, Bundle args) {
			FragmentActivity context = ConferenceFragment.this.getActivity();
			// While detached there is no context, so no loader is created for this id.
			if (context == null) {
				return null;
			} else {
				String[] projection = new String[]{"_id", "call_user", "call_name", "call_avatarId", "call_type", "call_id", "call_state", "call_num", "data_type", "starttime", "(select vcards.nickname from vcards where vcards.jid=converseLogs.call_user) as caller_name", "(select vcards.avatar_url from vcards where vcards.jid=converseLogs.call_user) as avatar_url"};
				// The limit parameter of 0,100 goes to the provider with the query, together with
				// the newest-first starttime sort and the call_type = 0 selection below.
				Uri uri = ConverseLogsContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0,100").build();
				return new CallHistoryLoader(context, uri, projection, "call_type = ?", new String[]{"0"}, "starttime"+" DESC");
			}
		}

		@Override
		public void onLoadFinished(Loader<List<GroupSessionItem>> loader, List<GroupSessionItem> data) {
			adapter.clearCallLogs(data);
			hasNoCallLogs = data.size() == 0;
			setEmptyVisible(hasNoCallLogs && hasNoConfs);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (progressLayout != null) {
						progressLayout.showContent();
					}

				}
			}, 500L);
		}

		@Override
		public void onLoaderReset(Loader<List<GroupSessionItem>> loader) {
			adapter.clearCallLogs(null);
		}
	};

	@Override
	protected void bindServices() {
		try {
			// Requires a MainActivity whose core service is already bound. Both onActivityCreated
			// and onShow call this, and each call registers the listeners again; the
			// SipPhoneEventHandler is created only once. A RemoteException is only logged, so later fields can stay
			// null.
			coreService = ((MainActivity) getActivity()).getCoreService();
			phoneManager = coreService.getSipPhoneManager();
            if (phoneListener == null) {
                phoneListener = new SipPhoneEventHandler(this);
            }
            phoneManager.addPhoneListener(phoneListener);
			sipPhoneManager = coreService.getSipPhoneManager();
			conferenceManager = coreService.getConferenceManager();
			xmppConnection = coreService.getXmppConnection();
			conferenceManager.addConferenceListener(conferenceListener);
			conferenceManager.addConferenceOverListener(conferenceOverListener);
			xmppConnection.addConnectionListener(connectionListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initViews() {
		View rootView = getView();
		isPad = PreferenceStore.isVoiceGatewayEnabled(getActivity());
		isPhone = PreferenceStore.isFreeUser(getActivity());
		emptyView = (TextView) findView(rootView, R.id.call_log_empty);
		emptyView.setText(R.string.no_conf_history);
		swipeRefreshLayout = (JeSwipeRefreshLayout) findView(rootView, R.id.swipe_refresh);
		swipeRefreshLayout.setSize(1);
		swipeRefreshLayout.setColorSchemeResources(new int[]{android.R.color.holo_blue_bright, android.R.color.holo_orange_light});
		recyclerView = (RecyclerView) findView(rootView, R.id.call_history_list);
		recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		// With no item animator, the adapter's list changes are applied without change animations.
		recyclerView.setItemAnimator(null);
		callLogSource = new ContactListModel(getActivity(), coreService);
		adapter = new MultipleConfLogsRecylerAdapter<>(this, callLogSource, coreService, isPad);
		recyclerView.setAdapter(adapter);
		resultLayout = (FrameLayout) findView(rootView, R.id.conf_result_layout);
	}

	/**
	 * Works only after the conference loader's onCreateLoader has filled confListLoader; only the
	 * conference list is queried again, not the call history.
	 */
	public void reloadData() {
		confListLoader.onContentChanged();
	}

	/**
	 * Linear scan of the static conferences list, comparing each stored id with confId through
	 * equals; it returns the first match, or null when nothing matches or the list is empty.
	 */
	public Conference findConference(String confId) {
		Iterator iterator = conferences.iterator();

		Conference conference;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			conference = (Conference) iterator.next();
		} while (!conference.getConfId().equals(confId));

		return conference;
	}

	@Override
	protected void setListeners() {
		resultLayout.setOnClickListener(this);
		// The pull-to-refresh gesture reloads the conference list only.
		swipeRefreshLayout.setOnRefreshListener(new ActionListener() {
			@Override
			public void onAction() {
				reloadData();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the host activity does not implement FragmentCallback.
		listener = (FragmentCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_conference, null);
		progressLayout = (ProgressLayout) findView(rootView, R.id.progress_layout);
		// The spinner stays up until one of the loader callbacks' delayed runnables switches the
		// layout to content.
		progressLayout.showProgress();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindServices();
	}

	@Override
	protected void onShow() {
		audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The tone player is created once but initialized on every show; onDestroy releases it.
		if (progressHelper == null) {
			progressHelper = new DialTonePlayer(getActivity(), false);
		}

		progressHelper.initialize();
		bindServices();
		initViews();
		setListeners();
		getLoaderManager().initLoader(63653, (Bundle) null, confListCallbacks);
		getLoaderManager().initLoader(63654, (Bundle) null, callHistoryCallbacks);
		((MainActivity) getActivity()).setConferenceTabTip(View.GONE);
		// Showing the tab clears the missed-call flag and hides the tab tip; onHide does the same.
		PreferenceStore.setShowMissedCall(getActivity(), false);
		reloadData();
		loaded = true;
	}

	@Override
	protected void onHide() {
		((MainActivity) getActivity()).setConferenceTabTip(View.GONE);
		PreferenceStore.setShowMissedCall(getActivity(), false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressHelper != null) {
			progressHelper.release();
		}

		try {
			if (conferenceManager != null) {
				conferenceManager.removeConferenceListener(conferenceListener);
				conferenceManager.removeConferenceOverListener(conferenceOverListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		try {
			if (xmppConnection != null) {
				xmppConnection.removeConnectionListener(connectionListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		try {
			if (conferenceManager != null) {
				conferenceManager.removeConferenceListener(conferenceListener);
				conferenceManager.removeConferenceOverListener(conferenceOverListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		try {
			if (phoneManager != null) {
				phoneManager.removePhoneListener(phoneListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (callLogs != null) {
			callLogs.clear();
		}

		destroyLoaders();
	}

	/**
	 * These ids must match the ones passed to initLoader in onShow: 63653 is the conference list,
	 * 63654 is the call history.
	 */
	private void destroyLoaders() {
		getLoaderManager().destroyLoader(63653);
		getLoaderManager().destroyLoader(63654);
	}

	/**
	 * The empty view changes only while the list or the empty view itself is visible; when both
	 * are hidden, the call leaves it as it is.
	 */
	public void setEmptyVisible(boolean visible) {
		if (emptyView != null && recyclerView != null && (recyclerView.getVisibility() == View.VISIBLE || emptyView.getVisibility() == View.VISIBLE)) {
			emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	public static class CallHistoryLoader extends BaseCursorLoader<List<GroupSessionItem>> {
		public CallHistoryLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			super(context, uri, projection, selection, selectionArgs, sortOrder);
		}

		@Override
		protected List<GroupSessionItem> readCursor(Cursor cursor) {
			List<GroupSessionItem> historyList = new ArrayList();

			// A null cursor yields an empty list, which the callback treats as no call logs.
			while (cursor != null && cursor.moveToNext()) {
				long _id = cursor.getLong(cursor.getColumnIndex("_id"));
				String callId = cursor.getString(cursor.getColumnIndex("call_id"));
				String callerIdInitiator = cursor.getString(cursor.getColumnIndex("call_user"));
				int callType = cursor.getInt(cursor.getColumnIndex("call_type"));
				int dataType = cursor.getInt(cursor.getColumnIndex("data_type"));
				String callTimeStr = cursor.getString(cursor.getColumnIndex("starttime"));
				// starttime is text holding epoch milliseconds. It is parsed with Long.valueOf,
				// formatted through the thread-local dateTimeFormat, then passed through
				// DateUtils.formatTime, while the raw string is also kept as callTimeStr. A null
				// or non-numeric value throws NumberFormatException here.
				String startTime = DateUtils.dateTimeFormat.get().format(new Date(Long.valueOf(callTimeStr).longValue()));
				startTime = DateUtils.formatTime(startTime);
				String callNumberStr = cursor.getString(cursor.getColumnIndex("call_num"));
				// caller_name and avatar_url come from the vcards subqueries in the projection and
				// are null when no vcard row has a matching jid.
				String callerId = cursor.getString(cursor.getColumnIndex("caller_name"));
				String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
				String title = cursor.getString(cursor.getColumnIndex("call_name"));
				GroupSessionItem sessionItem = GroupSessionItem.createGroupSessionItem(_id, callId, callerIdInitiator, title, startTime, callTimeStr, callType, dataType, callNumberStr, callerId, avatarUrl);
				historyList.add(sessionItem);
			}

			return historyList;
		}

		@Override
		protected void releaseResult(List<GroupSessionItem> loadResult) {
			if (loadResult != null) {
				loadResult.clear();
			}

		}
	}

	/**
	 * Reads from the remote conference manager rather than a content provider, which is why it
	 * passes an empty Uri array to BaseRawLoader.
	 */
	public static class ConfListLoader extends BaseRawLoader<List<SingleSessionItem>> {
		private ICoreService coreService;

		public ConfListLoader(Context context, ICoreService coreService) {
			super(context, new Uri[0]);
			this.coreService = coreService;
		}

		@Override
		protected void releaseResult(List<SingleSessionItem> loadResult) {
			if (loadResult != null) {
				loadResult.clear();
			}

		}

		@Override
		public List<SingleSessionItem> loadInBackground() {
			return loadConfList();
		}

		/**
		 * If getConfList throws RemoteException, the exception is logged, the static list keeps
		 * its previous value, and an empty sorted list is returned.
		 */
		public List<SingleSessionItem> loadConfList() {
			List<SingleSessionItem> confList = new ArrayList();

			try {
				List<Conference> conferences = coreService.getConferenceManager().getConfList();
				ConferenceFragment.conferences = conferences;

				for (Conference conf : conferences) {
					// Each item's index is its position from indexOf, so two entries that are
					// equal under equals both get the first one's index. The start time is parsed
					// and formatted the same way as in CallHistoryLoader.
					SingleSessionItem sessionItem = SingleSessionItem.createSingleSessionItem(conferences.indexOf(conf), conf.getConfId(), conf.getConfTitle(), conf.getStartTime(), DateUtils.formatTime(DateUtils.dateTimeFormat.get().format(new Date(Long.valueOf(conf.getStartTime()).longValue()))), conf.getStatus(), conf.getConfSerial());
					confList.add(sessionItem);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Sorting happens after the indices are assigned, so an item's position in the result
			// can differ from its index.
			Collections.sort(confList, new ItemComparator());
			return confList;
		}
	}
}
