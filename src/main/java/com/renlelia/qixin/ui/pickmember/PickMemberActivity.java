/*
 * Lets the user pick contacts and then acts on the selection according to the "pick_member_type"
 * extra. Depending on the type, it fills the conference member list, opens a one-to-one chat,
 * starts CreateChatRoomTask, opens room settings, sends organisation invitations, or returns
 * vcards as the activity result. The remote pick list held by contactManager is the source of the
 * member counts, and pickedJids keeps the order shown in the gallery. Typing in the search box is
 * debounced through searchTimer and posted to the main thread. It then starts a SearchHandler
 * query under a token chosen by the pick type, and the results reach memberAdapter through
 * onQueryComplete.
 */
package com.renlelia.qixin.ui.pickmember;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IChatRoomManager;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.ui.adapter.PickMemberSearchAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.ChatRoomSettingActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.HorizontalListView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Selection events arrive through the PickSelectionListener methods. Refresh and all-checked
 * notices are forwarded to the listener stored by setCallback, which the back handling tests for
 * being a PickMemberMainFragment.
 */
public class PickMemberActivity extends JeActivity implements View.OnClickListener, PickSelectionListener {

	static final String logTag = PickMemberActivity.class.getSimpleName();
	
	/**
	 * The component is set by explicit package and class name, so bindService in onCreate
	 * addresses that one service class directly.
	 */
	private static final Intent serviceIntent = new Intent();
	static {
		serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}
	
	/**
	 * Remote interfaces used by the search, pick and submit code; every call on them can throw
	 * RemoteException, which each caller here catches and prints.
	 */
	ICoreService coreService;
	
	IXmppConnection xmppConnection;
	
	IContactManager contactManager;
	
	IChatRoomManager chatRoomManager;
	
	IConferenceManager conferenceManager;
	
	/**
	 * Replaced on every setupContent call. onDestroy cancels its pending queries only while
	 * memberAdapter is still set.
	 */
	SearchHandler searchManager;
	
	/**
	 * Set to null in onDestroy, which is why onQueryComplete and refreshSelection check it before
	 * use.
	 */
	PickMemberSearchAdapter memberAdapter;
	
	EditText searchEdit;
	
	RelativeLayout searchListLayout;
	
	RelativeLayout searchAddLayout;
	
	private ListView searchList;
	
	Button searchAddButton;
	
	TextView searchAddPhone;
	
	ImageView clearImage;
	/**
	 * 已选成员
	 */
	private HorizontalListView galleryList;
	
	/**
	 * Positions in this adapter are treated as indices into pickedJids by the gallery click
	 * handler.
	 */
	PickedMemberAdapter galleryAdapter;
	
	private View okButton;
	
	private TextView titleText;
	
	private TextView countText;
	
	private TextView tipsText;
	
	private PickMemberMainFragment mainFragment;
	
	private View actionBarView;
	
	/**
	 * Debounce timer for the search box: each text change cancels it and makes a new one, so only
	 * the last scheduled search runs. onDestroy sets it to null.
	 */
	Timer searchTimer = new Timer();
	/**
	 * 多人会话房间Jid
	 */
	private String roomJid = "";
	/**
	 * 群Id
	 */
	private String tenantId = "";
	/**
	 * 选人的类型
	 */
	public int pickMemberType = -1;
	/**
	 * 选人的大小上限
	 */
	int maxMemberCount = -1;
	/**
	 * 当前已选的新成员的数量
	 */
	int curMemberCount = 0;
	/**
	 * 所有已选的新成员(包含已选择的非新加入的)的数量
	 */
	int allMemberCount = 1;
	
	/**
	 * Receives onAllChecked and onDataLoaded notices from this activity; null until setCallback is
	 * called, and every use checks for null.
	 */
	private PickSelectionListener callback = null;
	/**
	 * 已选成员的名片(网页选人时返回)
	 */
	ArrayList<Vcard> vcards = new ArrayList<Vcard>();
	/**
	 * 中心组织Id
	 */
	String tenementId = "";
	/**
	 * ConfOperationActivity跳转来的标识
	 */
	int entryFrom = 0;

	String searchText = "";
	/**
	 * 后台处理所选成员的任务
	 */
	CreateChatRoomTask searchTask;

	/**
	 * True only when bindService succeeded, so onDestroy unbinds only a real binding; it stays
	 * false when onCreate redirects to WelcomeActivity.
	 */
	private boolean serviceBound = false;
	/**
	 * 服务连接回调函数
	 */
	private final ServiceConnection serviceConnection = new PickMemberServiceConnection(this);

	/**
	 * Removed from chatRoomManager in onDestroy, and earlier for type 302 before room settings
	 * open.
	 */
	PickMemberChatRoomListener chatRoomListener = new PickMemberChatRoomListener(this);

	/**
	 * Ordered picked jids shown in the gallery, without duplicates when added one by one. The
	 * "all" rebuild in onContactChecked leaves out the user's own bare jid and non-editable
	 * contacts, so this list can be shorter than the pick list.
	 */
	ArrayList<String> pickedJids = new ArrayList<String>();
	
	/**
	 * 添加到已有组织群的成员集合
	 */
	private ArrayList<String> orgInviteList = new ArrayList<String>();
	
	/**
	 * progress dialog
	 */
	Dialog progressDialog;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity. Only a
	 * message with what 6 and a ChatRoom in obj does anything: it ends the progress dialog and the
	 * room task, then may open the room.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 6:
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					cancelSearchTask();

					ChatRoom chatRoom = (ChatRoom) msg.obj;
					if (chatRoom != null && coreService != null) {
						try {
							// parseBareAddress drops the resource part of the XMPP user, so
							// "a@host/res" is compared as "a@host". The chat opens only when the
							// room's creator is the current user.
							if (chatRoom.getCreatorJid().equals(
									StringUtils.parseBareAddress(coreService
											.getXmppConnection()
											.getXmppUser()))) {
								Intent intent = new Intent(
										PickMemberActivity.this,
										ChatActivity.class);
								intent.setData(Contact
										.makeXmppUri(chatRoom
												.getChatRoomJid()));
								intent.putExtra("creat_room", true);
								intent.putExtra("chat_type", 2);
								intent.putExtra(
										"participant_name",
										chatRoom.getSubject());
								startActivity(intent);
	
								// Reached only on a creator match; otherwise the activity stays
								// open after the dialog is dismissed.
								finish();
							}
	
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						JeLog.d(logTag, "chatRoom or mCoreService is null");
					}
					
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a running core service, the layout is never inflated and nothing is bound, so
		// serviceBound stays false for onDestroy.
		if (!JeApplication.isCoreServiceRunning(this)) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_pick_member);

			entryFrom = getIntent().getIntExtra("from", 0);
			// A missing extra defaults to type 300. getStringExtra below returns null for absent
			// extras, which replaces the empty-string defaults of roomJid, tenantId and
			// tenementId.
			pickMemberType = getIntent().getIntExtra(
					"pick_member_type",
					300);
			adminName = getIntent().getStringExtra("admin_name");
			roomJid = getIntent().getStringExtra("jid");
			tenantId = getIntent().getStringExtra("tid");
			tenementId = getIntent().getStringExtra("pick_tenement_id");
			// Member limit by type: 301 and 302 allow 1000, and all other types except 305 allow
			// 60. For 305 the "limit" extra is parsed, so "20" gives 20, and an empty or missing
			// extra gives -1, which submitPick treats as no limit.
			if (pickMemberType == 301
					|| pickMemberType == 302) {
				maxMemberCount = 1000;
			} else if (pickMemberType == 305) {
				if (TextUtils.isEmpty(getIntent().getStringExtra("limit"))) {
					maxMemberCount = -1;
				} else {
					maxMemberCount = Integer
					.valueOf(getIntent().getStringExtra("limit"));
				}
			} else {
				maxMemberCount = 60;
			}

			JeLog.d(logTag, "onCreate mPickMemberType " + pickMemberType + " "
					+ maxMemberCount + " " + tenementId);
			// The flags omit BIND_AUTO_CREATE, so this binding does not create the service itself;
			// the running check above is what makes it expected to exist.
			serviceBound = bindService(serviceIntent, serviceConnection, BIND_ADJUST_WITH_ACTIVITY);
		}
		JeLog.d(logTag, "onCreate");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbinding first and clearing the flag keeps a second onDestroy from unbinding twice.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}

		if (chatRoomManager != null) {
			try {
				chatRoomManager.removeChatRoomListener(chatRoomListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// cancel stops future runs, and purge drops cancelled tasks from the timer's queue.
		// Nulling the field makes afterTextChanged skip the cancel-and-recreate step.
		if(null!=searchTimer){
			searchTimer.cancel();
			searchTimer.purge();
			searchTimer = null;
		}
		// These four tokens are every token dispatchSearch can start. Nulling the adapter
		// afterwards makes any result that still arrives be dropped in onQueryComplete.
		if(searchManager != null && memberAdapter != null){
			searchManager.cancel(897);
			searchManager.cancel(515);
			searchManager
					.cancel(899);
			searchManager.cancel(65536);
			memberAdapter = null;
		}
	}

	@Override
	protected void setupContent() {
		searchAddLayout = (RelativeLayout) this
				.findView(R.id.pick_members_search_add_layout);
		searchAddPhone = (TextView) this.findView(R.id.pick_members_search_add_phone);
		searchAddButton = (Button) this.findView(R.id.pick_members_search_add_btn);// 添加外线电话按钮
		tipsText = (TextView) this.findView(R.id.conf_select_tips);
		// The tips text shows only for type 300; refreshSelection later hides it again once anyone
		// is picked.
		tipsText.setVisibility(pickMemberType == 300 ? View.VISIBLE : View.GONE);
		searchList = (ListView) this.findView(R.id.pick_members_search_list);
		memberAdapter = new PickMemberSearchAdapter(PickMemberActivity.this, getLayoutInflater(), coreService);
		searchList.setAdapter(memberAdapter);
		searchListLayout = (RelativeLayout) this
				.findView(R.id.pick_members_search_list_layout);
		searchEdit = (EditText) this.findView(R.id.pick_members_search_edit);
		
		String hint = getResources().getString(R.string.search_hint);
		// Types 300 and 304 are the only types for which updateAddButton shows the add-phone row,
		// hence the "search or add" hint.
		if (pickMemberType == 300
				|| pickMemberType == 304) {
			hint = getResources().getString(R.string.search_or_add);
		}
		searchEdit.setHint(hint);
		clearImage = (ImageView) this
				.findView(R.id.pick_members_contact_clear_img);

		// init main fragment
		mainFragment = PickMemberMainFragment.newInstance(tenementId,
				pickMemberType);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.vPager, mainFragment);
		// commitAllowingStateLoss does not throw if the activity state has already been saved; the
		// fragment add may then be lost on restore.
		ft.commitAllowingStateLoss();

		initGallery();
		initOkButton();
		// Replaced on each setupContent call, capturing the coreService value current at that
		// moment.
		searchManager = new SearchHandler(this, getContentResolver(),
				coreService) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Object result) {
				super.onQueryComplete(token, cookie, result);
				// A null result shows the empty view and leaves the adapter's previous results in
				// place.
				if (result == null) {
					Log.e(logTag, "results is null");
					findView(R.id.pick_members_search_empty).setVisibility(View.VISIBLE);
					return;
				} else {
					findView(R.id.pick_members_search_empty).setVisibility(View.GONE);
					List items = (List) result;
					if (memberAdapter != null) {
						memberAdapter.updateResults((String) cookie, items);
					}
					// The cookie is cast to the query String and passed to the adapter with the
					// items. removeMessages then drops any messages still queued on this handler
					// under the same token.
					removeMessages(token);
				}
			}
		};
	}

	@Override
	protected void initData() {
		
		searchAddButton
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding another phone is refused once the total, counting members that are not
				// new, reaches the limit. For example, with a limit of 60 and allMemberCount 60,
				// the message is shown.
				if(allMemberCount >= maxMemberCount){
					CommonDialogs.showMessage(
							PickMemberActivity.this,
							getResources().getString(R.string.exceeded_max_menber));
				}else{
					searchAddButton.setClickable(false);
					ChatHelper.hideSoftInputForActivity(PickMemberActivity.this);
					if(searchAddPhone.getText().toString().length() > 16){
						CustomToast
								.makeCustomText(
										PickMemberActivity.this,
										getResources()
												.getString(
														R.string.conf_phone_too_long),
										Toast.LENGTH_SHORT)
								.show();
					} else {
						try {
							String name = searchAddPhone.getText().toString();
							// Each manual number gets a synthetic jid from a counter kept in
							// preferences. For example, a stored id of 7 gives "OutPhone_7" and
							// stores 8 for the next number.
							long dynamicId = PreferenceStore.getOutlinePhoneId(PickMemberActivity.this);
							String dynamicJid = "OutPhone_" + String.valueOf(dynamicId);
							// The counter is saved before the remote add, so an id is used up even
							// if addPickedContact throws.
							PreferenceStore.saveOutlinePhoneId(PickMemberActivity.this, dynamicId+1);
							// The raw typed text serves as the contact's name; the button was made
							// unclickable above, so the same number cannot be added twice from one
							// search.
							contactManager.getPickList().addPickedContact(new PickContact(dynamicJid, name, 8,true));
							memberAdapter.notifyDataSetChanged();
							// onContactChecked recounts from the pick list and appends the jid.
							// refreshSelection then redraws the counts and gallery, and
							// onListUpdated clears the box for the next entry.
							onContactChecked(dynamicJid, true);
							refreshSelection();
							onListUpdated();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	searchListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatHelper.hideSoftInputForActivity(PickMemberActivity.this);
			}
		});

		// When there are no results and no add row, touching the empty list collapses the search
		// overlay just as the clear icon does. It returns false, so the list still handles the
		// touch.
		searchList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (memberAdapter.getCount() == 0 && searchAddLayout.getVisibility() == View.GONE) {
					searchEdit.setText("");
					memberAdapter.notifyDataSetChanged();
					clearImage.setVisibility(View.GONE);
					searchListLayout.setVisibility(View.GONE);
					notifyCallbackRefresh();
				}
				ChatHelper.hideSoftInputForActivity(PickMemberActivity.this);
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Results are cleared before every edit so that stale matches for the old text
				// never stay visible.
				memberAdapter.updateResults(null, null);
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Replacing the timer discards the pending search for the previous text; after
				// onDestroy the field is null and this step is skipped.
				if (null != searchTimer) {
					searchTimer.cancel();
					searchTimer = new Timer();
				}
				searchText = s.toString(); 
				if(s.length() > 0){
					clearImage.setVisibility(View.VISIBLE);
					updateAddButton(s.toString());
					searchAddPhone.setText(s.toString());
					// Timer tasks run on the timer's own thread, so the work is posted to handler
					// to touch the adapter and searchManager on the main thread. The delay in
					// milliseconds is JeApplication.maxCacheSize.
					searchTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							handler.post(new Runnable() {

								@Override
								public void run() {
									// s is the live Editable, so the query uses the box's text at
									// the moment the delay ends, not at scheduling.
									dispatchSearch(s.toString());
								}

								// 按选人类型发起搜索,空关键字时清空结果
								private void dispatchSearch(String query) {
									// Whitespace-only text clears results. Otherwise the token
									// follows the type: 301 and 302 use 897, 304 uses 515, and 305
									// with a tenementId uses startQueryExcluding with 65536.
									// Everything else, such as type 300 typing "li", uses 899.
									if (query.trim().toLowerCase(Locale.ENGLISH).length() == 0) {
										memberAdapter.updateResults(null, null);
									} else if (pickMemberType != 301 && pickMemberType != 302) {
										if (pickMemberType == 304) {
											searchManager.startQuery(515, s.toString());
										} else if (pickMemberType == 305 && !TextUtils.isEmpty(tenementId)) {
											searchManager.startQueryExcluding(65536, s.toString(), tenementId);
										} else {
											searchManager.startQuery(899, s.toString());
										}
									} else {
										searchManager.startQuery(897, s.toString());
									}
								}

							});

						}

					}, JeApplication.maxCacheSize);
				} else {
					// Empty text hides the clear icon and the add row but leaves the search
					// overlay open.
					memberAdapter.notifyDataSetChanged();
					findView(R.id.pick_members_contact_clear_img).setVisibility(View.GONE);
					searchAddLayout.setVisibility(View.GONE);
				}
			}
		});
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The analytics event is sent for every touch event on the box, not only presses.
				MobclickAgent.onEvent(PickMemberActivity.this, "Search");
				
				// Only the press opens the overlay. Returning false lets the EditText still handle
				// focus and cursor placement.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchListLayout.setVisibility(View.VISIBLE);
					clearImage.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any editor action submits the whole pick; returning false lets the
						// default IME action run as well.
						submitPick();
						return false;
					}
				});

		clearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PickMemberActivity.this,
						"pick_members_contact_cancel");
				MobclickAgent.onEvent(PickMemberActivity.this,
						"forward_search_close_btn");

				// Resets the search state to the same collapsed layout that the empty-list touch
				// handler produces.
				clearImage.setVisibility(View.GONE);
				searchEdit.setText("");
				memberAdapter.notifyDataSetChanged();
				searchListLayout.setVisibility(View.GONE);
				findView(R.id.pick_members_search_empty).setVisibility(View.GONE);
				ChatHelper.hideSoftInputForActivity(PickMemberActivity.this);
				notifyCallbackRefresh();
			}
		});
	}

	@Override
	protected void loadData() {

		// The custom action bar replaces the title; its back view is routed to onClick and the
		// add-members view is hidden.
		actionBarView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout3, null);
		titleText = (TextView) actionBarView.findViewById(R.id.titleText);
		String title = getResources().getString(R.string.sub_make_conference);
		// Types 300 and 303 fall through to the conference title.
		if (pickMemberType == 301 || pickMemberType == 302) {
			title = getResources().getString(R.string.new_room);
		} else if (pickMemberType == 304) {
			title = getResources().getString(R.string.sub_add_member);
		} else if (pickMemberType == 305) {
			title = getResources().getString(R.string.room_pick_session_participator);
		}
		titleText.setText(title);
		titleText.setTextSize(20);
		actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
		actionBarView.findViewById(R.id.tab_add_members).setVisibility(
				View.INVISIBLE);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		enforceCustomViewMatchActionbar(actionBarView);

	}

	@Override
	protected void initViews() {

	}

	/**
	 * 初始化已选成员列表
	 */
	private void initGallery() {

		galleryList = (HorizontalListView) this
				.findView(R.id.pick_member_gallery);
		galleryAdapter = new PickedMemberAdapter(PickMemberActivity.this);
		galleryList.setAdapter(galleryAdapter);
		// Tapping a picked member in the gallery removes it from the remote pick list and from
		// pickedJids, then recounts both totals.
		galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				MobclickAgent.onEvent(PickMemberActivity.this,
						"ClickdeleteMembers");
				// Positions at or beyond pickedJids.size() are ignored.
				if (position < pickedJids.size()) {
					try {
						PickContact contact = null;
						for (PickContact con : contactManager.getPickList().getPickedList()) {
							if (con.getJid().equals(pickedJids.get(position))) {
								contact = con;
								// The add button is re-enabled because the removed member's number
								// may be typed and added again.
								searchAddButton.setClickable(true);
								searchAddButton.setText(getResources().getString(R.string.conf_pick_add_members));
								break;
							}
						}
						if (contact != null) {
							contactManager.getPickList().removePickedContact(contact);
						}
						// pickedJids is updated by position even when no pick-list contact had
						// that jid.
						pickedJids.remove(position);
						curMemberCount = contactManager.getPickList().getCount(true);
						allMemberCount = contactManager.getPickList().getCount();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					memberAdapter.notifyDataSetChanged();
					galleryAdapter.setAnimateFrom(position);
					refreshSelection();
					notifyCallbackRefresh();
				}
			}
		});

	}

	/**
	 * Forwards onDataLoaded to the registered listener, if any, after the search overlay is closed
	 * or a member is removed.
	 */
	final void notifyCallbackRefresh() {
		if (callback != null) {
			callback.onDataLoaded();
		}
	}
	/**
	 * 管理员名称
	 */
	String adminName = "";

	private void initOkButton() {
		okButton = this.findView(R.id.pick_member_ok_btn);
		countText = (TextView) okButton.findViewById(R.id.confirm_count);
		countText.setVisibility(View.VISIBLE);

		JeLog.d(logTag, "mCurMemberCount: " + curMemberCount
				+ ", mAllMemberCount: " + allMemberCount);
		// The starting count shows allMemberCount's initial value of 1.
		countText.setText(String.format(
				getResources().getString(R.string.str_count), allMemberCount));
		okButton.setOnClickListener(this);
	}

	/**
	 * Receives the listener that later gets onAllChecked and onDataLoaded; passing null stops
	 * forwarding.
	 */
	public void setCallback(PickSelectionListener cb) {
		callback = cb;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When entered from conference operations with a fragment callback, Back returns to
			// ConfOperationActivity with pick_from_where 2 instead of the previous screen.
			if (entryFrom == 2 && callback != null && callback instanceof PickMemberMainFragment) {
				Intent intent = new Intent(PickMemberActivity.this,
						ConfOperationActivity.class);
				intent.putExtra("pick_from_where", 2);
				startActivity(intent);
				finish();
				return true;
			}
			// A visible clear icon means the search overlay is open, so Back closes the search
			// first and is consumed.
			if (clearImage.getVisibility() != View.GONE) {
				clearImage.performClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, e);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.tab_back:
				ChatHelper.hideSoftInputForActivity(PickMemberActivity.this);
                // Same routing as the Back key, except that an open search is not closed first.
                if(entryFrom == 2) {
					if (callback != null && callback instanceof PickMemberMainFragment) {
						Intent intent = new Intent(PickMemberActivity.this,
								ConfOperationActivity.class);
						intent.putExtra("pick_from_where", 2);
						startActivity(intent);
						finish();
					} else {
						onBackPressed();
					}
                } else {
                    onBackPressed();
                }
				break;
			// Clears the search text and empty view, then recounts through refreshSelection.
			case R.id.pick_members_contact_clear_img:
				searchEdit.setText("");
				memberAdapter.notifyDataSetChanged();
				refreshSelection();
				findView(R.id.pick_members_search_empty).setVisibility(View.GONE);
				findView(R.id.pick_members_contact_clear_img).setVisibility(View.GONE);
				break;
			case R.id.pick_member_ok_btn:
				try {
					// For type 304 the submit needs a live connection. The break leaves the switch
					// without submitting, while a RemoteException here still lets the submit go
					// ahead.
					if (pickMemberType == 304
							&& !coreService.getXmppConnection().isConnected()) {
						Toast toast = CustomToast.makeCustomText(
								PickMemberActivity.this,
								getResources().getString(R.string.network_wrong),
								Toast.LENGTH_SHORT);
						toast.show();
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				ChatHelper.hideSoftInputForActivity(PickMemberActivity.this);
				submitPick();
				break;
		}

	}

	@Override
	public synchronized void onContactChecked(String contactId, boolean checked) {
		try {
			// Both counts are read from the pick list before pickedJids changes: getCount(true)
			// gives the new members and getCount() gives everyone picked.
			curMemberCount = contactManager.getPickList().getCount(true);
			allMemberCount = contactManager.getPickList().getCount();
			// The id "all" rebuilds pickedJids from the whole pick list instead of changing one
			// entry.
			if (contactId.equals("all")) {
				pickedJids.clear();
				for (PickContact contact : contactManager.getPickList()
						.getPickedList()) {
					if (!contact.getJid().equals(
							StringUtils.parseBareAddress(coreService
									.getXmppConnection().getXmppUser()))
							&& contact.isEditable()) {
						pickedJids.add(contact.getJid());
					}
				}
			} else {
				if (checked) {
					// An animation index of -1 is set for additions, and an existing jid is not
					// added twice.
					galleryAdapter.setAnimateFrom(-1);
					if (!pickedJids.contains(contactId)) {
						pickedJids.add(contactId);
					}
				} else {
					int animedFrom = -1;
					// The loop does not break, so the last matching index is the one removed. For
					// example, unchecking "b" from [a, b, c] animates from 1 and leaves [a, c].
					for (int i = 0; i < pickedJids.size(); i++) {
						if (pickedJids.get(i).equals(contactId)) {
							galleryAdapter.setAnimateFrom(i);
							animedFrom = i;
						}
					}
					if (animedFrom != -1 && animedFrom < pickedJids.size()) {
						pickedJids.remove(animedFrom);
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAllChecked(boolean check) {

	}

	@Override
	public void refreshSelection() {
		// Type 304 enables the OK button only when at least one new member is picked.
		if (pickMemberType == 304) {
			if (curMemberCount == 0) {
				okButton.setEnabled(false);
				countText.setTextColor(getResources().getColor(R.color.gray));
				((TextView) this.findView(R.id.confirm_sure)).setTextColor(getResources().getColor(R.color.gray));
			} else {
				okButton.setEnabled(true);
				countText.setTextColor(getResources().getColor(R.color.main_red_color));
				((TextView) this.findView(R.id.confirm_sure)).setTextColor(getResources().getColor(R.color.main_red_color));
			}
		} else if (pickMemberType == 300) {
			// For type 300 the selection locks when the limit is reached, while the warning
			// appears only when it is passed. With a limit of 60, a count of 60 locks without a
			// dialog and 61 also shows the dialog.
			if (allMemberCount >= maxMemberCount) {
				if (allMemberCount > maxMemberCount) {
					CommonDialogs.showMessage(
							PickMemberActivity.this,
							getResources().getString(R.string.exceeded_max_menber));
				}
				if (callback != null) {
					callback.onAllChecked(true);
				}
				if (memberAdapter != null) {
					memberAdapter.setMaxReached(true);
					memberAdapter.notifyDataSetChanged();
				}

			} else {
				if (callback != null) {
					callback.onAllChecked(false);
				}
				if (memberAdapter != null) {
					memberAdapter.setMaxReached(false);
					memberAdapter.notifyDataSetChanged();
				}
			}
		}
		// The count and gallery are refreshed for every type. setSelection scrolls to the last
		// picked item, and to -1 when the gallery is empty.
		countText.setText(String.format(getResources().getString(R.string.str_count), allMemberCount));
		tipsText.setVisibility(pickedJids.size() == 0
				&& pickMemberType == 300 ? View.VISIBLE : View.GONE);
		galleryAdapter.notifyDataSetChanged();
		galleryList.setSelection(galleryAdapter.getCount() - 1);
	}	

	@Override
	public boolean isSelectable(int type) {
		// A contact type counts as selectable only when it equals this activity's pick type.
		return pickMemberType == type;
	}

	@Override
	public void onListUpdated() {
		// Clearing the box triggers afterTextChanged's empty branch; the keyboard is reopened so
		// the next search can be typed right away.
		if (searchEdit != null) {
			searchEdit.setText("");
			ChatHelper.focusAndShowKeyboard(PickMemberActivity.this, searchEdit);
		}
	}

	@Override
	public void onDataLoaded() {

	}

	public void cancelSearchTask() {
		// cancel(true) also interrupts the task's thread if it is running.
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
		}
	}

	private void updateAddButton(String number) {
		// The add-phone row is offered only for types 300 and 304.
		if (pickMemberType == 300
				|| pickMemberType == 304) {
			// Dashes are removed, and the text only has to start with a digit, so "138-ab" becomes
			// "138ab" and still matches.
			String name = number.replace("-", "");
			Pattern pattern = Pattern.compile("^[0-9]+.*$");
			Matcher matcher = pattern.matcher(name);
			if (matcher.matches()) {
				boolean hasPhone = false;
				try {
					// The duplicate lookups use the text as typed, dashes included, against the
					// pick list's phones and then against each SIP contact's work cell.
					if(contactManager.getPickList().containPhone(number)){
						hasPhone = true;
					}else {
						for(PickContact contact : contactManager.getPickList().getAllSipAccountContacts()){
							if(VcardHelper.getInstance(PickMemberActivity.this).getWorkCell(contact.getJid()).equals(number)){
								hasPhone = true;
								break;
							}
						}
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// A number already present shows as added and cannot be tapped; a RemoteException
				// during the lookup leaves hasPhone false.
				if(hasPhone){
					searchAddButton.setText(getResources().getString(
							R.string.conf_pick_added_members));
					searchAddButton.setClickable(false) ;
				}else{
					searchAddButton.setText(getResources().getString(
							R.string.conf_pick_add_members));
					searchAddButton.setClickable(true);
				}
				searchAddLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		searchAddLayout.setVisibility(View.GONE);
	}

	/**
	 * handle choice results according to pickMemberType
	 */
	final void submitPick() {
		// Types 301, 302 and 303 stop here with a toast when the total passes their limit; type
		// 303 uses the default limit of 60.
		if ((pickMemberType == 301
				|| pickMemberType == 302 || pickMemberType == 303)
				&& allMemberCount > maxMemberCount) {
			CustomToast.makeCustomTextRes(
					PickMemberActivity.this,
					R.string.room_member_limited,
					Toast.LENGTH_LONG).show();
		} else if (pickMemberType == 300) {

			// allMemberCount of 1 or less is refused, so at least two members are required.
			if (allMemberCount <= 1) {
				CustomToast.makeCustomTextRes(
						PickMemberActivity.this,
						R.string.less_than_min_member,
						Toast.LENGTH_SHORT).show();
			} else {
				if(allMemberCount > maxMemberCount){
					CustomToast.makeCustomTextRes(
							PickMemberActivity.this,
							R.string.exceed_max_member,
							Toast.LENGTH_LONG).show();
				} else {
					progressDialog = CommonDialogs.showProgressDialog(
							PickMemberActivity.this,
							getResources().getString(R.string.tip),
							getResources().getString(R.string.adding_member));
					// The progress dialog swallows Back so the background work cannot be dismissed
					// midway.
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					});

					// The background load copies each picked contact into the conference member
					// list. Contacts with a nickname are matched by jid, others by phone number,
					// and ones already present are skipped.
					ThreadSupport
							.get(this)
							.load("async_org_department",
									new ResultProvider<Void>() {
										@Override
										public Void load() {
											try {
												for (PickContact contact : contactManager.getPickList().getPickedList()) {
													Log.d(logTag, "PickContact: " + contact.toString());
													// A number longer than 16 characters stops the whole
													// loop with a toast posted to the main looper;
													// contacts handled before it stay in the member
													// list.
													if (contact.getPhoneNum().length() > 16) {
														new Handler(Looper.getMainLooper()).post(new Runnable() {

															@Override
															public void run() {
																CustomToast.makeCustomText(PickMemberActivity.this,
																		getResources().getString(R.string.conf_phone_too_long),
																		Toast.LENGTH_SHORT).show();
															}
														});
														return null;
													}
													String nickname = VcardHelper.getInstance(PickMemberActivity.this).getNickName(contact.getJid());
													String sipAccount = VcardHelper.getInstance(PickMemberActivity.this).getWorkPager(contact.getJid());
													Log.d(logTag, "doInBackground nickname: " + nickname + "         sipAccount: " + sipAccount);
													// A nickname means the member is stored under its
													// jid. Otherwise the name comes from the local
													// contact store, and the member is added only when
													// the phone number is non-empty.
													if (!TextUtils.isEmpty(nickname)) {
														if (!conferenceManager.containsMemberByJid(contact.getJid())) {
															conferenceManager.getMembersList().add(new ConfMemberInfo(
																	nickname, contact.getJid(), sipAccount, contact.getPhone()));
														}
													} else {
														String contactName = LocalContactStore.getInstance(PickMemberActivity.this).getNameByJidOrContactId(contact.getJid());
														if (!conferenceManager.containsMemberByPhoneNum(contact.getPhoneNum())) {
															if (!TextUtils.isEmpty(contact.getPhoneNum())) {
																conferenceManager.getMembersList().add(new ConfMemberInfo(
																		contactName, contact.getJid(), sipAccount, new PhoneNum(contact.getPhoneNum(), 1)
																));
															}
														}
													}
												}
											} catch (RemoteException e) {
												e.printStackTrace();
											}
											return null;
										}
									}).into(new ResourceTarget<Void>() {
								@Override
								public void onResourceReady(Void data) {
									super.onResourceReady(data);
									if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
									// entryFrom 1 opens ConfOperationActivity with view_flag 3,
									// and 2 opens it with pick_from_where 2. Any other value just
									// finishes.
									if (entryFrom == 1) {
										Intent intent = new Intent(PickMemberActivity.this,
												ConfOperationActivity.class);
										intent.putExtra("view_flag",
												3);
										startActivity(intent);
									} else if (entryFrom == 2) {
										Intent intent = new Intent(PickMemberActivity.this,
												ConfOperationActivity.class);
										intent.putExtra("pick_from_where", 2);
										startActivity(intent);
									}
									finish();
								}
							});
				}
			}
		} else if (pickMemberType == 301) {
			// More than one new member starts CreateChatRoomTask on a new cached thread pool, and
			// exactly one opens a direct chat. Zero does nothing.
			if (curMemberCount > 1) {
				searchTask = new CreateChatRoomTask(PickMemberActivity.this);
				searchTask.executeOnExecutor(Executors.newCachedThreadPool());
			} else if (curMemberCount == 1) {
				try {
					String jid = "";
					String nickName = "";
					for (PickContact contact : contactManager.getPickList().getPickedList()) {
						// The user's own bare jid is skipped, so the chat opens with the first
						// other picked contact.
						if (!contact.getJid().equals(xmppConnection.getBareXmppUser())) {
							jid = contact.getJid();
							nickName = VcardHelper.getInstance(PickMemberActivity.this).getNickName(jid);
							break;
						}
					}
					Intent intent = new Intent(PickMemberActivity.this,
							ChatActivity.class);
					intent.setData(Contact.makeXmppUri(jid));

					intent.putExtra("vcard_start_chat", true);
					intent.putExtra("chat_type", 1);
					intent.putExtra("participant_name", nickName);
					startActivity(intent);
					finish();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (pickMemberType == 302) {
			// A room jid containing "@jeconference" means members are added to that existing room
			// through its settings screen instead of a new task.
			if (roomJid.contains("@jeconference")) {
				if (curMemberCount > 0) {
					if (chatRoomManager != null)
						try {
							// The listener is removed before handing off, and this activity is not
							// finished here.
							chatRoomManager.removeChatRoomListener(chatRoomListener);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					Intent intent = new Intent(PickMemberActivity.this,
							ChatRoomSettingActivity.class);
					// pickedJids is passed as the members to add, so the gallery order is kept.
					intent.putExtra("add_member_for_room", true);
					intent.putStringArrayListExtra("add_members",
							pickedJids);
					startActivity(intent);
				}
			} else {
				if (curMemberCount > 0) {
					searchTask = new CreateChatRoomTask(PickMemberActivity.this);
					searchTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}

		} else if (pickMemberType == 303) {
			if (curMemberCount > 0) {
				searchTask = new CreateChatRoomTask(PickMemberActivity.this);
				searchTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else if (pickMemberType == 304) {
			// Builds the invitation list: jids containing the service name go in as jids, and
			// others are replaced by a phone number from the local store or else the pick list.
			// Jids with neither are left out.
			try {
				for (String jid : pickedJids) {
					if (jid.contains(coreService.getXmppConnection().getServiceName())) {
						orgInviteList.add(jid);
					} else {
						if (!TextUtils.isEmpty(LocalContactStore.getInstance(PickMemberActivity.this).getPhoneNumByJidOrContactId(jid))) {
							orgInviteList.add(LocalContactStore.getInstance(PickMemberActivity.this).getPhoneNumByJidOrContactId(jid));
						} else {
							PhoneNum phoneNum = contactManager.getPickList().getPhoneByJid(jid);
							if (phoneNum != null) {
								String phone = phoneNum.getPhoneNum();
								orgInviteList.add(phone);
							}
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			Log.i(logTag,"-------orgInviteList:" + orgInviteList.toString());
			try {
				// The invitation is sent even if building the list failed partway, and the
				// activity finishes regardless.
				coreService.getNewOrgManager().inviteMembers(tenantId, orgInviteList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			finish();

		} else if (pickMemberType == 305) {
			// A limit of -1 disables the check. With a limit of 5 and 6 picked, the toast formats
			// the limit as "5" and nothing is returned.
			if (maxMemberCount != -1 && allMemberCount > maxMemberCount) {
				CustomToast.makeCustomText(
						PickMemberActivity.this,
						String.format(
								getResources().getString(
										R.string.web_member_limited),
								String.valueOf(maxMemberCount)),
						Toast.LENGTH_LONG).show();
			} else {
				progressDialog = CommonDialogs.showProgressDialog(
						PickMemberActivity.this,
						getResources().getString(R.string.tip),
						getResources().getString(R.string.adding_member));
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});

				// Collects brief vcards of all picked contacts in the background, skipping
				// contacts without one, into the vcards field.
				ThreadSupport
						.get(this)
						.load("async_pick_web",
								new ResultProvider<Void>() {
									@Override
									public Void load() {
										try {
											for (PickContact contact : contactManager.getPickList().getPickedList()) {
												Vcard vcard = VcardHelper.getInstance(PickMemberActivity.this).getVcardBrief(contact.getJid());
												// A null vcard is skipped, so the result can hold
												// fewer entries than the picked list.
												if (vcard != null) {
													vcards.add(vcard);
												}
											}
										} catch (RemoteException e) {
											e.printStackTrace();
										}
										return null;
									}
								}).into(new ResourceTarget<Void>() {
							@Override
							public void onResourceReady(Void data) {
								super.onResourceReady(data);
								if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
								// The intent is used only as result data for setResult, carrying
								// the vcards under "contacts" with "with_share" false.
								Intent intent = new Intent(PickMemberActivity.this, WebViewActivity.class);
								intent.putParcelableArrayListExtra("contacts", vcards);
								intent.putExtra("with_share", false);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
			}
		}
	}

	/**
	 * 获取tenantId
	 * */
	public String getTenantId() {
		// Returns the "tid" extra read in onCreate, which is null when the intent had no such
		// extra.
		return tenantId;
	}

	/**
	 * 获取 ICoreService
	 * */
	public ICoreService getCoreService() {
		return coreService;
	}
}
