/*
 * Shows the local contacts as a list grouped by the first letter of each contact's pinyin, with a
 * side letter bar for jumping to a group and a search box whose queries run through a
 * SearchHandler. onCreate binds the core service, and initViews, setupContent and initData all
 * read coreService, so they must run only once the connection has supplied it. A message with code
 * 1 reloads contacts from LocalContactStore, rebuilds sectionItems and letterIndex, and hands them
 * to the section adapter. Search text is debounced with a Timer, posted back through mainHandler,
 * and sent as query token 2, whose completion fills the result list. onDestroy unregisters the
 * listeners, releases the adapter, unbinds the service and cancels pending work.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ILocalContactManager;
import com.renlelia.qixin.ui.adapter.SearchResultAdapter;
import com.renlelia.qixin.ui.adapter.SectionListAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.LetterListView;
import com.renlelia.qixin.ui.widget.NamedValue;
import com.renlelia.qixin.ui.widget.TextListener;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalContactActivity extends JeActivity implements MessageCallback {

	protected String TAG = PersonalContactActivity.class.getSimpleName();

	protected JeApplication app;

	/**
	 * The search timer posts through this handler so each query starts on the handler's thread,
	 * not on the timer thread.
	 */
	protected ActivityHandler mainHandler = new ActivityHandler(this);

	protected View actionBarView;

	protected ListView sectionListView;
	protected LetterListView letterListView;
	protected RelativeLayout tipsLayout;
	protected TextView aXinView;
	protected TextView contactTipsView;
	protected TextView contactTips2View;
	protected List<LocalContact> contacts;
	/**
	 * One entry per contact in display order, each pairing the LocalContact with its section
	 * label; positions match the section list rows, so click handlers cast getValue() at the same
	 * position.
	 */
	protected List<NamedValue> sectionItems = new ArrayList<NamedValue>();
	protected List<String> sectionLetters = new ArrayList<String>();
	/**
	 * Maps a section letter to the list position of its first contact, as filled by
	 * buildSectionIndex; the letter bar scrolls with it.
	 */
	protected HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();

	private static final Intent coreServiceIntent = new Intent();
	protected ICoreService coreService;
	protected ILocalContactManager localContactManager;
	protected IContactManager contactManager;
	protected PersonalInvitePeopleListener invitePeopleListener;
	protected PersonalContactSyncListener contactSyncListener;
	protected SectionListAdapter sectionAdapter;
	protected String selectedJid;

	ArrayList<String> pendingJids = new ArrayList<String>();

	SearchHandler contactQueryHandler;
	EditText searchEdit;
	ImageView searchClearImg;
	RelativeLayout searchEmptyLayout;
	RelativeLayout sectionListLayout;
	ListView searchListView;
	SearchResultAdapter searchAdapter = null;
	/**
	 * At most one debounce timer is pending, because beforeTextChanged cancels the old one before
	 * afterTextChanged schedules a new one.
	 */
	Timer searchTimer;
	boolean isSearching = false;

	static {
		// An explicit component makes the bind target CoreService in that package rather than any
		// matching service.
		coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_personal);

		// The result is kept so onDestroy unbinds only after a successful bind; the flags value is
		// passed as given.
		isBound = bindService(coreServiceIntent, serviceConnection, 128);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before the unbind so listener removal still reaches the managers.
		releaseResources();
		if (letterListView != null) {
			letterListView.release();
		}
		if (isBound) {
			unbindService(serviceConnection);
			isBound = false;
		}

		// cancel(true) also allows a running load to be interrupted.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		if (searchTimer != null) {
			searchTimer.cancel();
			searchTimer = null;
		}
	}

	@Override
	protected void initViews() {
		app = (JeApplication) getApplication();
		try {
			// coreService is used with no null check, so a call before the connection is set
			// throws a NullPointerException. The listeners added here are removed in
			// releaseResources.
			localContactManager = coreService.getLocalContactManager();
			contactManager = coreService.getContactManager();

			invitePeopleListener = new PersonalInvitePeopleListener(this);
			contactManager.addInvitePeopleListener(invitePeopleListener);

			contactSyncListener = new PersonalContactSyncListener(this);
			localContactManager.addContactSyncListener(contactSyncListener);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupContent() {

		searchEdit = (EditText) findView(R.id.search_edit);
		searchClearImg = (ImageView) findView(R.id.search_clear_img);
		sectionListLayout = (RelativeLayout) findView(R.id.section_list_layout);
		searchEmptyLayout = (RelativeLayout) findView(R.id.search_empty_layout);
		searchListView = (ListView) findView(R.id.search_listview);

		searchAdapter = new SearchResultAdapter(this, coreService);

		searchListView.setAdapter(searchAdapter);

		letterListView = (LetterListView) findView(R.id.letterList);
		letterListView.init(this);
		tipsLayout = (RelativeLayout) findView(R.id.contact_tips_layout);

		aXinView = (TextView) findView(R.id.aXin);
		contactTipsView = (TextView) findView(R.id.contact_tips);
		contactTips2View = (TextView) findView(R.id.contact_tips2);

		// With no contacts yet the tips area is shown; for builds whose version_type is neither of
		// the two named values, the first tip is shown and the second tip and the underlined link
		// are hidden.
		if (sectionItems.size() == 0) {
			if (!getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")
					&& !getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
				tipsLayout.setVisibility(View.VISIBLE);
				contactTipsView.setVisibility(View.VISIBLE);
				contactTips2View.setVisibility(View.GONE);
				aXinView.setVisibility(View.GONE);
			}

			tipsLayout.setVisibility(View.VISIBLE);

			aXinView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			aXinView.setText(getResources().getString(R.string.axin));
		}

		sectionListView = (ListView) findView(R.id.sectionList);
		sectionListView.setAdapter(sectionAdapter);

		// The letter bar is only worth showing for longer lists: 9 contacts hide it, 10 show it.
		if (sectionItems.size() < 10) {
			if (letterListView != null) {
				letterListView.setVisibility(View.GONE);
			}
		} else {
			if (letterListView != null) {
				letterListView.setVisibility(View.VISIBLE);
			}
		}

		// Token 2 must match the token passed to startQuery in the text watcher; results with
		// other tokens are ignored.
		contactQueryHandler = new SearchHandler(this, getContentResolver(), coreService) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Object result) {
				super.onQueryComplete(token, cookie, result);
				if (result != null) {
					switch (token) {
					case 2:
						List<SearchItem> lst = (List<SearchItem>) result;
						// An empty result swaps the list for the empty-state layout; the cookie is
						// the query text, passed on for the adapter to use.
						searchListView.setVisibility(lst == null || lst.isEmpty() ? View.GONE : View.VISIBLE);
						searchEmptyLayout.setVisibility(lst == null || lst.isEmpty() ? View.VISIBLE : View.GONE);
						searchAdapter.updateResults((String) cookie, lst);
						// Drops any messages of this token still queued on the handler.
						removeMessages(token);
						break;
					}

				}
			};
		};

	}

	@Override
	protected void loadData() {

		ActionBar mActionBar = getSupportActionBar();

		actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout4, null);
		TextView titleText = (TextView) actionBarView.findViewById(R.id.titleText);
		titleText.setText(getResources().getString(R.string.local_contacts));
		mActionBar.setCustomView(actionBarView);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		enforceCustomViewMatchActionbar(actionBarView);
	}

	@Override
	protected void initData() {
		// initData reads actionBarView from loadData and the views found in setupContent, so it
		// must run after both.
		actionBarView.findViewById(R.id.tab_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatHelper.hideSoftInputForActivity((Context) PersonalContactActivity.this);
				ActivityNavigator.closeActivity(PersonalContactActivity.this);
			}
		});
		searchClearImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PersonalContactActivity.this, "pick_members_contact_cancel");
				MobclickAgent.onEvent(PersonalContactActivity.this, "forward_search_close_btn");
				searchClearImg.setVisibility(View.GONE);
				// Clearing the text fires the watcher, which clears results and schedules a search
				// that sees blank text and clears them again.
				searchEdit.setText("");
				searchListView.setVisibility(View.GONE);
				searchEmptyLayout.setVisibility(View.GONE);
				sectionListLayout.setVisibility(View.VISIBLE);
				ChatHelper.hideSoftInputForActivity((Context) PersonalContactActivity.this);

			}
		});
		letterListView.setOnTouchLetterChangedListener(new TextListener() {

			@Override
			public void onQuery(String s) {
				// Letters with no contacts have no index entry and are ignored rather than moving
				// the list.
				if (letterIndex.get(s) != null) {
					int section = letterIndex.get(s);
					sectionListView.setSelection(section);
				}
			}
		});

		aXinView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(PersonalContactActivity.this, ChatActivity.class);
					// The customer-service address is built from the XMPP service name and opened
					// as a chat of type 4.
					intent.setData(Contact.makeXmppUri("customerservice@jepublic." + coreService.getXmppConnection().getServiceName()));
					intent.putExtra("chat_type", 4);
					intent.putExtra("participant_name", getResources().getString(R.string.axin));
					startActivity(intent);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		sectionListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LocalContact localContact = (LocalContact) sectionItems.get(position).getValue();
				selectedJid = localContact.getJid();
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});

		sectionListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(PersonalContactActivity.this, "SectionListViewClick");

				// The position maps straight into sectionItems, which holds the same list the
				// adapter shows.
				LocalContact localContact = (LocalContact) sectionItems.get(position).getValue();

				openVcard(localContact.getJid(), localContact.getPhoneNum(), localContact.isCheck());
			}
		});

		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// The analytics event is logged for every touch event, while the view switch below
				// happens only on ACTION_DOWN.
				MobclickAgent.onEvent(PersonalContactActivity.this, "Search");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchListView.setVisibility(View.VISIBLE);
					sectionListLayout.setVisibility(View.GONE);
					searchEmptyLayout.setVisibility(View.GONE);
					searchClearImg.setVisibility(View.VISIBLE);
				}
				// Returning false lets the EditText still take focus and place the cursor.
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Cancels the search queued for the previous text, so only the last pause in
				// typing runs a query.
				if (searchTimer != null) {
					searchTimer.cancel();
					searchTimer = null;
				}
				searchAdapter.updateResults(null, null);
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// For example, typing "ab" quickly: "a" schedules a search, then "b" cancels it in
				// beforeTextChanged and schedules one for "ab".
				searchTimer = new Timer();
				// The delay, in milliseconds, is JeApplication.maxCacheSize; the TimerTask runs on
				// the timer's own thread, so it only posts the work.
				searchTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								runSearch(s.toString());
							}

							private void runSearch(String keywords) {
								// Blank or whitespace-only text clears the results instead of
								// querying.
								if (keywords.trim().toLowerCase(Locale.ENGLISH).length() == 0) {
									searchAdapter.updateResults(null, null);
									return;
								}
								// The current text is read again here and passed as the cookie
								// that onQueryComplete hands to the adapter.
								contactQueryHandler.startQuery(2, s.toString());
							}

						});
					}
				}, JeApplication.maxCacheSize);
			}
		});

		searchEmptyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatHelper.hideSoftInputForActivity((Context) PersonalContactActivity.this);
				searchEmptyLayout.setVisibility(View.GONE);
				searchClearImg.setVisibility(View.GONE);
				sectionListLayout.setVisibility(View.VISIBLE);
				searchEdit.setText("");
			}
		});

		searchListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the result list with an empty search box returns to the sectioned list.
				if (TextUtils.isEmpty(searchEdit.getText())) {
					searchClearImg.setVisibility(View.GONE);
					searchListView.setVisibility(View.GONE);
					sectionListLayout.setVisibility(View.VISIBLE);
				}
				ChatHelper.hideSoftInputForActivity((Context) PersonalContactActivity.this);
				// Returning false keeps normal scrolling and item clicks working.
				return false;
			}
		});

		searchListView.setOnItemClickListener(itemClickListener);
		// Search results have no long-press action.
		searchListView.setOnItemLongClickListener(null);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A null item at the touched position is ignored.
			final SearchItem searchItem = (SearchItem) arg0.getItemAtPosition(arg2);
			if (searchItem == null) {
				return;
			}

			// Routing depends on the item's type code: 2 opens the personal vcard with the item
			// name as the phone number, 1 and 8 open a card, 7 a public account and 4 a chat; any
			// other type does nothing.
			if (searchItem.getType() == 2) {
				Intent intent = new Intent(PersonalContactActivity.this, PersonalVcardActivity.class);
				intent.putExtra("jid", searchItem.getJid());
				intent.putExtra("phonenum", searchItem.getName());
				startActivity(intent);
			} else if (searchItem.getType() == 1 || searchItem.getType() == 8) {

				Intent intent = null;
				try {
					// Bare addresses are compared so resources do not matter; a match with the
					// signed-in user opens the user's own name card. A remote failure stops before
					// any activity starts.
					if (StringUtils.parseBareAddress(searchItem.getJid()).equals(
							StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser()))) {
						intent = new Intent(PersonalContactActivity.this, MyNameCardActivity.class);
					} else {
						intent = new Intent(PersonalContactActivity.this, OfficeVcardActivity.class);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				intent.putExtra("jid", searchItem.getJid());
				startActivity(intent);
			} else if (searchItem.getType() == 7) {
				// The customer-service vcard is used only if the account is also stored as a
				// public account; otherwise a type-4 chat is opened.
				if (StringUtils.parseBareAddress(searchItem.getJid()).contains("customerservice@jepublic")
						&& PublicAccountDao.getInstance(PersonalContactActivity.this).hasJid("customerservice@jepublic")) {
					Intent intent = new Intent(PersonalContactActivity.this, CustomerServiceVcardActivity.class);
					intent.putExtra("jid", searchItem.getJid());
					String url = ConfigUtils.getConfigValue(PersonalContactActivity.this, "client.customerService.vcard.url");
					// A missing config value is passed as an empty string, not null.
					intent.putExtra("url", TextUtils.isEmpty(url) ? "" : url);
					startActivity(intent);
				} else {
					ChatHelper.startChatActivity(PersonalContactActivity.this, ChatActivity.class, searchItem.getJid(), searchItem.getHighlight(),
							4);
				}
			} else if (searchItem.getType() == 4) {
				// Type 4 items open a chat with chat type 2.
				ChatHelper.startChatActivity(PersonalContactActivity.this, ChatActivity.class, searchItem.getJid(), searchItem.getHighlight(), 2);
			}
		}
	};

	/**
	 * Called from onDestroy; it sets sectionItems to null, so refreshContacts and
	 * buildSectionIndex must not run afterwards. A remote failure while removing the listeners
	 * skips the other removal but not the local cleanup.
	 */
	public void releaseResources() {
		try {
			if (contactManager != null) {
				contactManager.removeInvitePeopleListener(invitePeopleListener);
			}
			if (localContactManager != null) {
				localContactManager.removeContactSyncListener(contactSyncListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (sectionAdapter != null) {
			sectionAdapter.release();
			sectionAdapter = null;
		}
		if (contacts != null) {
			contacts.clear();
			contacts = null;
		}
		sectionItems = null;
	};

	@SuppressLint("DefaultLocale")
	public void buildSectionIndex(List<LocalContact> items) {
		sectionItems.clear();
		letterIndex.clear();
		sectionLetters.clear();
		NamedValue section = null;
		char curr = 0;
		for (int i = 0; i < items.size(); i++) {
			LocalContact item = items.get(i);
			// Pinyin not starting with a Latin letter after upper-casing and trimming goes into
			// the "#" group.
			if (!item.getPinYin().toUpperCase().trim().matches("^[A-Z]+.*$")) {
				if (curr != '#') {
					letterIndex.put("#", i);
					sectionLetters.add("" + '#' + "");
					curr = '#';
				}
				section = new NamedValue(item, "" + curr + "");
			} else {
				char value = 0;
				if (item.getPinYin().equals("")) {
					value = ' ';
				} else {
					value = item.getPinYin().toUpperCase().charAt(0);
				}

				section = new NamedValue(item, "" + curr + "");
				// A new group starts only when the first letter differs from the previous
				// contact's, so the index holds the first position of each run.
				if (value != curr) {
					letterIndex.put(value + "", i);
					sectionLetters.add(value + "");
				} else {
					value = curr;
				}

				section = new NamedValue(item, value + "");
				curr = value;
			}
			sectionItems.add(section);
		}

	}

	public void refreshContacts() {
		// Does nothing until sectionAdapter has been set.
		if (sectionAdapter == null)
			return;

		// The store returns contacts in pinyin order, which buildSectionIndex relies on to group
		// them.
		contacts = LocalContactStore.getInstance(this).getLocalContactsByPinyin();
		buildSectionIndex(contacts);
		sectionAdapter.setItems(sectionItems);
		sectionAdapter.notifyDataSetChanged();

		if (tipsLayout != null) {
			// The tips area replaces the list only when there are no contacts.
			if (sectionItems.isEmpty()) {
				tipsLayout.setVisibility(View.VISIBLE);
			} else {
				tipsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The connection object receives this activity and handles the bind callbacks.
	 */
	private final ServiceConnection serviceConnection = new PersonalServiceConnection(this);
	private boolean isBound = false;
	PersonalContactLoadTask searchTask = null;

	@Override
	public void handleMessage(Message msg) {
		// Only code 1 is handled, reloading the contacts; other codes are ignored.
		switch (msg.what) {
		case 1: {
			refreshContacts();
			break;
		}
		}
	}

	/**
	 * Opens the personal vcard through ActivityNavigator with the JID and phone number as extras.
	 */
	void openVcard(String jid, String phoneNum, boolean isCheck) {
		Intent intent = new Intent(this, PersonalVcardActivity.class);
		intent.putExtra("jid", jid);
		intent.putExtra("phonenum", phoneNum);
		ActivityNavigator.startActivity(this, intent);
	}

}
