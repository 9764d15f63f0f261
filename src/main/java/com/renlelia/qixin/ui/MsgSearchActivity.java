/*
 * Shows a message search screen prefilled with the key from the launching intent and runs that
 * search at once as a SearchHandler query under token 48, behind a progress dialog. Edits to the
 * search box restart a Timer, so a query runs only after typing pauses, and the Timer's task posts
 * its work through uiHandler before touching views or the handler. Results fill a
 * SearchResultAdapter, and tapping one opens ChatActivity with a chat type chosen from the
 * result's jid. onDestroy unbinds CoreService and cancels both the pending Timer and the query.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.SearchResultAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.ClearEditText;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MsgSearchActivity extends JeActivity implements View.OnClickListener, MessageCallback {

	private static final String TAG = MsgSearchActivity.class.getSimpleName();
	/**
	 * Explicit component intent for CoreService, built once and shared by every instance; it is
	 * bound in onCreate and released in onDestroy.
	 */
	private static final Intent coreServiceIntent = new Intent();
	static {
		coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}

	private String searchKey;

	ICoreService coreService;

	SearchHandler searchHandler;

	Dialog progressDialog;

	SearchResultAdapter searchAdapter = null;

	// message search
	Timer searchTimer = new Timer();

	RelativeLayout searchListLayout;
	RelativeLayout searchEmptyLayout;
	Button cancelButton;
	private ListView searchListView;
	private ClearEditText searchEdit;
	
	private final ServiceConnection serviceConnection = new MsgSearchServiceConnection(this);
	/**
	 * Records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
	 */
	private boolean serviceBound = false;
	ActivityHandler uiHandler = new ActivityHandler(this);

	@Override
	public void handleMessage(Message msg) {
		// no messages are handled here
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_search);
		progressDialog = CommonDialogs.showProgressDialog(this, getResources().getString(R.string.tip), getResources().getString(R.string.searching_message));
		searchKey = getIntent().getStringExtra("search_key");
		// BIND_ADJUST_WITH_ACTIVITY ties CoreService's process priority to this activity's
		// visibility; without BIND_AUTO_CREATE this binding does not start the service itself.
		serviceBound = bindService(coreServiceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
	}

	@Override
	protected void setupContent() {
		cancelButton = (Button) findView(R.id.cancel_btn);
		searchListView = (ListView) findView(R.id.search_listview);
		searchEmptyLayout = (RelativeLayout) findView(R.id.search_empty_layout);
		// The adapter here and the handler below both receive coreService as it stands when
		// setupContent runs.
		searchAdapter = new SearchResultAdapter(this, coreService, 48);
		searchListView.setAdapter(searchAdapter);
		searchListLayout = (RelativeLayout) findView(R.id.search_list_layout);
		searchEdit = (ClearEditText) findView(R.id.search_edit);
		searchEdit.setText(searchKey);
		// Puts the cursor after the prefilled key, which requires the intent to carry a search_key
		// extra.
		searchEdit.setSelection(searchKey.length());
		searchListView.setAdapter(searchAdapter);
		searchHandler = new SearchHandler(this, getContentResolver(), coreService) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Object result) {
				super.onQueryComplete(token, cookie, result);
				// The progress dialog shown in onCreate is dismissed by whichever query completes
				// first.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					switch (token) {

					case 48: {
						// Results are dropped once the cancel button is hidden, so a late
						// completion cannot refill a closing screen.
						if (cancelButton.getVisibility() == View.GONE)
							return;
						final List results = (List) result;
						if ((results != null) && !results.isEmpty()) {
							searchEmptyLayout.setVisibility(View.GONE);
						} else {
							searchEmptyLayout.setVisibility(View.VISIBLE);
						}
						// The list and the empty view are shown one at a time: a non-empty result
						// shows the list and hides the empty view, while an empty or null result
						// does the opposite.
						searchListLayout.setVisibility((results == null) || results.isEmpty() ? View.GONE : View.VISIBLE);
						searchAdapter.updateResults((String) cookie, results);
						// Drops any messages still queued on the handler under token 48 once these
						// results are shown.
						removeMessages(token);
						break;
					}
					}
				}
			}
		};
		cancelButton.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
		setStatusBarTint(Color.parseColor(PreferenceStore.getThemeColor(this)));
		// Initial search with the launch key; its completion is what dismisses the progress
		// dialog.
		searchHandler.startQuery(48, searchKey);

	}

	@Override
	protected void initData() {

		cancelButton.setOnClickListener(this);
		searchListLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				ChatHelper.hideSoftInputForActivity(MsgSearchActivity.this);
			}
		});

		// Returning false leaves the touch unconsumed, so the ListView still scrolls and reports
		// item clicks after the keyboard is hidden.
		searchListView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				ChatHelper.hideSoftInputForActivity(MsgSearchActivity.this);
				return false;
			}

		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				// Each edit cancels the pending search and clears the shown results before the
				// text changes. Typing a then b quickly schedules a task after a, cancels it when
				// b arrives and schedules a new one, so only one query runs, for ab.
				if (searchTimer != null) {
					searchTimer.cancel();
					searchTimer = null;
				}

				searchAdapter.updateResults(null, null);
			}

			public void afterTextChanged(final Editable editable) {
				// The search waits JeApplication.maxCacheSize milliseconds after the last edit.
				searchTimer = new Timer();
				searchTimer.schedule(new TimerTask() {
					public void run() {
						// TimerTask runs on the Timer's own thread, so the search is posted
						// through uiHandler instead of running here.
						uiHandler.post(new Runnable() {
							public void run() {
								// searchHandler is null after onDestroy and a hidden cancel button
								// means the screen is closing; either way the delayed search is
								// skipped.
								if (searchHandler == null || cancelButton.getVisibility() == View.GONE)
									return;
								performSearch(editable.toString());
							}

							private void performSearch(String searchKey) {
								// Trimming and lowercasing only test for blank input; the query
								// itself uses the untrimmed text. Two spaces give an empty string
								// and hide the list, while " Ab " is queried as " Ab ".
								final String allLower = searchKey.trim().toLowerCase(Locale.ENGLISH);

								if (allLower.length() == 0) {
									searchAdapter.updateResults(null, null);
									// 搜索框为空,隐藏搜索列表
									searchListLayout.setVisibility(View.GONE);
								} else {
									searchHandler.startQuery(48, editable.toString());
								}
							}
						});
					}
				}, JeApplication.maxCacheSize);
			}

		});

		// set on item on click listen in search list
		searchListView.setOnItemClickListener(itemClickListener);
		searchListView.setOnItemLongClickListener(null);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void loadData() {

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			SearchItem searchResult = (SearchItem) parent.getItemAtPosition(position);

			if ((searchResult != null) && (searchResult.getJid() != null)) {
				if (searchResult.getJid().contains("conference")) {
					openChat(searchResult.getJid(), searchResult.getNote(), searchResult.getHighlight(), 2);
				} else if (searchResult.getJid().contains("@jepublic")) {
					openChat(searchResult.getJid(), searchResult.getNote(), searchResult.getHighlight(), 4);
				} else if (searchResult.getJid().equals("system_message")) { // 系统帐号
					openChat(searchResult.getJid(), searchResult.getNote(), searchResult.getHighlight(), 1);
				} else if (searchResult.getJid().contains("@jevisitor")) {
					// Visitor chats are opened with an empty message id instead of the result's
					// note.
					openChat(searchResult.getJid(), "", searchResult.getHighlight(), 1024);
				} else if (searchResult.getJid().contains("@")) {
					openChat(searchResult.getJid(), searchResult.getNote(), searchResult.getHighlight(), 1);
				} else {
					openChat(searchResult.getJid(), searchResult.getNote(), searchResult.getHighlight(), 64);
				}
			}
		}
	};

	/**
	 * The jid goes in as the intent's XMPP URI data, messageId as message_id, highlight as
	 * participant_name and type as chat_type.
	 */
	final void openChat(final String jid, final String messageId, final String highlight, final int type) {
		final Intent intent = new Intent(this, ChatActivity.class);
		intent.setData(Contact.makeXmppUri(jid));
		intent.putExtra("message_id", messageId);
		intent.putExtra("chat_type", type);
		intent.putExtra("participant_name", highlight);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:

			// Hides the list, cancels query 48 and clears the adapter before finishing; the fade
			// pair replaces the default exit transition.
			searchListLayout.setVisibility(View.GONE);
			searchHandler.cancel(48);
			searchAdapter.updateResults(null, null);
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}

		// A cancelled Timer drops its pending task, so no search is posted after destruction.
		if (searchTimer != null) {
			searchTimer.cancel();
			searchTimer = null;
		}

		if (searchHandler != null) {
			searchHandler.cancel(48);
			// Nulling the handler makes any task already posted to uiHandler return early.
			searchHandler = null;
		}
	}
}
