/*
 * Lets the user pick a contact or conversation as the target for forwarding a chat item, for
 * sharing content received through ACTION_SEND, or, in mode 2, for returning a picked contact to
 * the caller. onCreate reads the mode from the launch intent. If the core service is running,
 * onCreate binds to it. The views, search handler and member-picker fragment are created only when
 * that binding connects, so most members expect coreService to be set. Picking a row, from the
 * fragment's list or from search results, calls forwardTo. forwardTo fetches per-target chat
 * proxies, checks the target, and asks for confirmation before sending through sendForwardItem or
 * forwardByType. Search text is debounced by a Timer and queried asynchronously through a
 * SearchHandler, whose results are applied only while search mode is on.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IChat;
import com.renlelia.qixin.service.aidl.IChatManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INonTextChat;
import com.renlelia.qixin.service.aidl.INonTextChatManager;
import com.renlelia.qixin.service.aidl.IOfflineTransfer;
import com.renlelia.qixin.service.aidl.IOfflineTransferManager;
import com.renlelia.qixin.ui.adapter.SearchResultAdapter2;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.dialog.ConfirmDialog;
import com.renlelia.qixin.ui.dialog.IndexListener;
import com.renlelia.qixin.ui.pickmember.PickMemberMainFragment;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.MediaScanUtil;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ForwardMemberActivity extends JeActivity implements View.OnClickListener {
	static final String TAG = ForwardMemberActivity.class.getSimpleName();
	// 0：分享，2：选择会话参与人，3：转发多个离线文件，其余为普通转发
	public static int forwardMode = 0;

	/**
	 * Explicit component intent for the core service, filled once in the static block and used by
	 * bindService in onCreate.
	 */
	private static final Intent coreServiceIntent = new Intent();
	static {
		coreServiceIntent.setComponent(new ComponentName(
				"com.renlelia.xyjt",
				"com.renlelia.qixin.CoreService"));
	}

	private Intent launchIntent;
	private IChat chat = null;
	INonTextChat nonTextChat;
	IOfflineTransfer offlineTransfer;
	Timer searchTimer = new Timer();
	ICoreService coreService;
	Parcelable forwardContent;
	/**
	 * Stays -1 when the launch intent has no forward_type; initShareContent sets it to 1, so every
	 * share takes the confirmation-dialog path in forwardTo.
	 */
	int forwardType = -1;
	int pickMemberType = -1;
	int shareType;
	/**
	 * Passed to sendForwardItem as sendType: 200 forwards stored image and voice messages as they
	 * are, 500 sends nothing, and any other value re-sends from the file path.
	 */
	int forwardWay = 200;
	protected Resources resources;
	private IChatManager chatManager;
	private INonTextChatManager nonTextChatManager;
	private IOfflineTransferManager offlineTransferManager;
	/**
	 * Set from the return value of bindService and cleared in onDestroy; search results that
	 * arrive while it is false are dropped.
	 */
	boolean serviceBound = false;
	View pagerView;
	Handler handler;
	private Thread sendThread;
	private LinearLayout titleLayout;
	ConfirmDialog confirmDialog;
	ListView pickerList;
	SearchResultAdapter2 pickerAdapter;
	ImageView searchClearButton;
	private EditText searchEdit;
	SearchHandler searchLoader;
	View searchEmptyView;
	String shareText;
	String tenementId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();

		// A share from another app arrives as ACTION_SEND and always uses mode 0; any other launch
		// reads the mode from forward_from (default 1, a plain forward) and the picker type
		// (default 301).
		if (null != getIntent().getAction() && getIntent().getAction().equals(Intent.ACTION_SEND)) {
			forwardMode = 0;
			JeLog.d(TAG, "type is " + getIntent().getType() + " extra_stream is "
					+ getIntent().getParcelableExtra(Intent.EXTRA_STREAM)
			);
		} else {
			forwardMode = launchIntent.getIntExtra("forward_from", 1);
			pickMemberType = launchIntent.getIntExtra("pick_member_type", 301);
		}
		
		// Without a running core service no chat can be reached, so shared content is handed to
		// WelcomeActivity as a string extra, and this activity finishes in both outcomes.
		if (!JeApplication.isCoreServiceRunning(this)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			shareType = ChatHelper.getMsgTypeFromIntent(this, launchIntent);
			if (shareType == 11) {
				shareText = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
			} else if (shareType != 0) {
				Uri streamUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
				// A stream URI that points into this app's own data directory is refused, which
				// leaves shareText null and ends in the cannot_share toast.
				shareText = isPrivateFileUri(streamUri) ? null : streamUri.toString();
			}
			if (TextUtils.isEmpty(shareText)) {
				Toast.makeText(this, getResources().getString(R.string.cannot_share), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				intent.putExtra("forward_content", shareText);
				intent.putExtra("share_type", shareType);
				startActivity(intent);
				finish();
			}
		} else {
			setContentView(R.layout.activity_pick_forward_member);
			tenementId = launchIntent.getStringExtra("pick_tenement_id");
			// Mode 3 falls into the last branch, so it is checked the same way as a plain forward.
			if (forwardMode == 0) {
				if (!initShareContent()) {
					finish();
					return ;
				}
			} else if (forwardMode == 2) {
				if (!hasForwardOfflineIntent()) {
					finish();
					return ;
				}
			} else {
				if (!hasForwardIntent()) {
					finish();
					return ;
				}
			}
			titleLayout = (LinearLayout) findView(R.id.forward_title_layout);
			titleLayout.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));		
			setStatusBarTint(Color.parseColor(PreferenceStore.getThemeColor(this)));		
			// BIND_ADJUST_WITH_ACTIVITY does not include BIND_AUTO_CREATE, so this binding needs
			// the service to be running already, as checked above; the UI is built only in
			// onServiceConnected.
			serviceBound = bindService(coreServiceIntent, serviceConnection, BIND_ADJUST_WITH_ACTIVITY);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException for a connection that was never
		// registered, hence the flag check.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		// The same loader is destroyed when the search field is first touched; destroyLoader on an
		// id that no longer exists does nothing.
		getSupportLoaderManager().destroyLoader(43652);
		if (null != searchTimer) {
			// Cancelling the timer stops a pending debounced search from posting to the handler
			// after the views are gone.
			searchTimer.cancel();
			searchTimer.purge();
			searchTimer = null;
		}
		if (null != searchLoader && null != pickerAdapter) {
			searchLoader.cancel(525);
			searchLoader.cancel(65536);
			pickerAdapter = null;
		}
		JeLog.d(TAG, "onDestroy...");
	}

	/**
	 * Copies the forwarded item and its type from the launch intent; it returns true whenever an
	 * intent exists, even when both extras are missing (content null, type -1).
	 */
	private boolean hasForwardIntent() {
		Intent intent = getIntent();
		if (null == intent) {
			return false;
		} else {
			forwardContent = intent.getParcelableExtra("forward_content");
			forwardType = intent.getIntExtra("forward_type", -1);
		}
		return true;
	}

	/**
	 * Gets the share type from ChatHelper and keeps either the shared text (type 11) or the stream
	 * URI as a string; type 0 leaves shareText unset. It never rejects the share: an empty
	 * shareText is caught later in forwardTo.
	 */
	private boolean initShareContent() {
		if (null == launchIntent) {
			return false;
		}
		shareType = ChatHelper.getMsgTypeFromIntent(this, launchIntent);
		if (shareType == 11) {
			shareText = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
		} else if (shareType != 0) {
			Uri streamUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			shareText = isPrivateFileUri(streamUri) ? null : streamUri.toString();
		}
		forwardType = 1;
		return true;
	}

	private boolean isPrivateFileUri(Uri uri) {
		// Only file: URIs with a path are checked; null, content: and other schemes return false.
		if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and symbolic links, so a path such as
			// dataDir/files/../shared_prefs/a.xml still resolves inside the data directory.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = new File(uri.getPath()).getCanonicalPath();
			// The added separator keeps a sibling directory whose name merely starts with the data
			// directory's name, such as dataDir + "2", from matching.
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If a path cannot be resolved, the URI is treated as private, so the share is
			// refused.
			return true;
		}
	}

	/**
	 * Same reads as hasForwardIntent; it is used for mode 2, where nothing is sent but the intent
	 * must still be present.
	 */
	private boolean hasForwardOfflineIntent() {
		Intent intent = getIntent();
		if (null == intent) {
			return false;
		} else {
			forwardContent = intent.getParcelableExtra("forward_content");
			forwardType = intent.getIntExtra("forward_type", -1);
		}
		return true;
	}

	@Override
	protected void setupContent() {
		// Called from onServiceConnected, so coreService is already set when it is passed to the
		// adapter and to the search handler.
		handler = new ForwardMemberHandler(this);
		resources = getResources();
		searchClearButton = (ImageView) findView(R.id.forward_search_clear_btn);
		pickerList = (ListView) findView(R.id.forward_picker_list);
		pickerList.setOnItemClickListener(itemClickListener);
		pickerAdapter = new SearchResultAdapter2(this, coreService);

		TextView titleText = (TextView) findView(R.id.titleText);
		int textRes = R.string.forward_pick_title;
		if (ForwardMemberActivity.forwardMode == 2) {
			textRes = R.string.room_pick_session_participator;
		}
		titleText.setText(textRes);
		searchEmptyView = findView(R.id.forward_picker_search_empty);
		pagerView = findView(R.id.vPager);
		
		// GONE means search mode is off. The query callback and the text watcher both test for
		// GONE, while INVISIBLE still counts as searching.
		searchClearButton.setVisibility(View.GONE);
		searchLoader = new SearchHandler(this,
				getContentResolver(), coreService) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Object result) {
				super.onQueryComplete(token, cookie, result);
				if (result != null) {
					// Results are discarded once onDestroy has cleared the binding flag.
					if (!serviceBound) {
						JeLog.w(TAG, "Service is unbind, please return!");
						return;
					}
					switch (token) {
					case 525:
						// 搜索本地联系人
						if (View.GONE != searchClearButton.getVisibility()) {
							List<SearchItem> results = (List<SearchItem>) result;
							searchEmptyView
									.setVisibility(null == results
											|| results.isEmpty() ? View.VISIBLE
											: View.GONE);
							pickerAdapter.updateData((String) cookie, results);
							// Drops any other queued messages with this token from this handler.
							this.removeMessages(token);
						}
						break;
					case 65536:
						// 搜索参与人
						if (View.GONE != searchClearButton.getVisibility()) {
							List<SearchItem> resultsMember = (List<SearchItem>) result;
							searchEmptyView.setVisibility(null == resultsMember
									|| resultsMember.isEmpty() ? View.VISIBLE
									: View.GONE);
							pickerAdapter.updateData((String) cookie,
									resultsMember);
							this.removeMessages(token);
						}
						break;
					}
				}
			}
		};
		
		this.findView(R.id.forward_search_clear_btn).setOnClickListener(this);
		this.searchEdit = (EditText) this.findView(R.id.forward_search_edit);
	}
	
	@Override
	protected void initData() {
		this.findView(R.id.tab_back).setOnClickListener(this);
		searchClearButton.setOnClickListener(this);
		// While search mode is shown, touching an empty result list leaves search through the
		// clear button's click handler, and touching a non-empty list only hides the keyboard.
		// Returning false lets the list still scroll and take clicks.
		pickerList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (View.VISIBLE == searchClearButton.getVisibility()) {
					if (pickerAdapter.getCount() == 0) {
						searchClearButton.performClick();
					} else {
						ChatHelper.hideSoftInputForActivity(ForwardMemberActivity.this);
					}
				}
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

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Debounce: a cancelled Timer cannot schedule again, so each edit replaces it with
				// a new one. Only the last edit within the delay runs a search; typing "ab"
				// quickly cancels the task for "a" and searches only "ab".
				if (null != searchTimer) {
					searchTimer.cancel();
					searchTimer = new Timer();
				}
				// The delay passed to schedule is JeApplication.maxCacheSize, in milliseconds.
				searchTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// A TimerTask runs on the timer's own thread, so the view changes and the
						// query are posted to run on the handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// An empty field sets the button INVISIBLE rather than GONE, so
								// search still runs and an empty key clears the list.
								searchClearButton
										.setVisibility(s.length() > 0 ? View.VISIBLE
												: View.INVISIBLE);
								searchEmptyView.setVisibility(View.GONE);
								if (View.GONE != searchClearButton
										.getVisibility()) {
									search(s.toString());
								}
							}

							private void search(String baseKey) {
								// Whitespace-only input trims to an empty key and clears the
								// adapter instead of querying.
								String key = baseKey.trim();
								if (key.length() == 0) {
									pickerAdapter.updateData(null, null);
								} else {
									// In mode 2 with a tenement id, the participant query excludes
									// that id; every other case uses the plain query with token
									// 525.
									if (ForwardMemberActivity.forwardMode == 2
											&& !TextUtils.isEmpty(tenementId)) {
										searchLoader
												.startQueryExcluding(
														65536,
														key, tenementId);
									} else {
										searchLoader
												.startQuery(
														525,
														key);
									}
								}
							}
						});

					}
				}, JeApplication.maxCacheSize);
			}

		});
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch hides the member-picker pager. On ACTION_DOWN the list switches to
				// search mode: loader 43652 is destroyed and the list gets the search adapter and
				// the SearchItem click listener. Returning false keeps the EditText's own focus
				// and cursor handling.
				pagerView.setVisibility(View.GONE);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					getSupportLoaderManager().destroyLoader(43652);
					searchClearButton.setVisibility(View.VISIBLE);
					pickerList.setOnItemClickListener(searchItemClickListener);
					pickerList.setAdapter(pickerAdapter);
				}

				return false;
			}
		});
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initViews() {

	}

	public void forwardTo(final String xmppUri, final String pickedName) {
		// Mode 2 only returns the contact's brief vcard to the caller as the activity result;
		// nothing is sent.
		if (forwardMode == 2) {
			Vcard v = VcardHelper.getInstance(ForwardMemberActivity.this).getVcardBrief(xmppUri);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("contact", v);
			setResult(RESULT_OK, intent);
			finish();
			return ;
		}
		
		
		// Proxies for the target's text, non-text and offline-file channels are fetched on every
		// pick; a RemoteException is only printed, and the fields keep their previous values.
		try {
			chatManager = coreService.getChatManager();
			nonTextChatManager = coreService.getNonTextChatManager();
			offlineTransferManager = coreService.getOfflineTransferManager();
			chat = chatManager.getChat(xmppUri);
			nonTextChat = nonTextChatManager.getChat(xmppUri);
			offlineTransfer = offlineTransferManager.getTransfer(xmppUri);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		if (forwardMode == 0 && TextUtils.isEmpty(shareText)) {
			Toast.makeText(ForwardMemberActivity.this, getResources().getString(R.string.cannot_share), Toast.LENGTH_SHORT).show();
		} else if (!xmppUri.contains("customerservice@jepublic") && xmppUri.contains("@jepublic") && !PublicAccountDao.getInstance(this).isInteractive(xmppUri)) {
			Toast.makeText(ForwardMemberActivity.this, getResources().getString(R.string.not_support_forward_public), Toast.LENGTH_SHORT).show();
		} else {
			
			confirmDialog = new ConfirmDialog();	
			confirmDialog.setTitle(forwardMode != 0 ? String.format(getString(R.string.forward_title), pickedName)
					: String.format(getString(R.string.share_title), pickedName));
			confirmDialog.setCallbackId(1);
			// Sending happens only when the dialog reports onIndexChanged. The work is posted to
			// the handler, and the activity finishes afterwards whatever the outcome.
			confirmDialog.setCallback(new IndexListener(){
				@Override
				public void onIndexChanged(int index) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Must run before any send, because it rewrites forwardType for
							// offline files to match the target.
							setOfflineFileType(xmppUri);
							final Intent intent = new Intent(ForwardMemberActivity.this, ChatActivity.class);
							Uri dataUri = Contact.makeXmppUri(xmppUri);
							intent.setData(dataUri);
							intent.putExtra("forward_type", forwardType);
							// 如果转发的是分享的内容
							if (forwardMode == 0) {
								forwardByType(shareText, shareType, xmppUri);
							} else if (forwardMode == 3) {
								// Each item in forward_offlines is sent with the same forwardType
								// and forwardWay, after setOfflineFileType has adjusted the type
								// to the target.
								ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra("forward_offlines");
								for (Parcelable item : items) {
									sendForwardItem(item, forwardType, forwardWay);
								}
								try {
									// The toast shows only whether the XMPP connection is up at
									// this moment, not whether the sends succeeded.
									if (coreService.getXmppConnection().isConnected()) {
										Toast.makeText(ForwardMemberActivity.this, getResources().getString(R.string.send_over), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ForwardMemberActivity.this, getResources().getString(R.string.network_wrong), Toast.LENGTH_SHORT).show();
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							} else {
								sendForwardItem(forwardContent, forwardType, forwardWay);
								try {
									if (coreService.getXmppConnection().isConnected()) {
										Toast.makeText(ForwardMemberActivity.this, getResources().getString(R.string.send_over), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ForwardMemberActivity.this, getResources().getString(R.string.network_wrong), Toast.LENGTH_SHORT).show();
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
							intent.putExtra("forward_way", forwardWay);
							finish();
						}
					});
				}
				
				@Override
				public void onIndexSelected(int index) {}
			});
			// 文本和系统消息直接弹出确认框，其他类型交给发送线程
			if (forwardType == 1 || forwardType == 7) {
				// Text and system messages use way 200; because initShareContent sets forwardType
				// to 1, every share also lands in this branch.
				forwardWay = 200;
				if (forwardMode == 0) {
					// The share preview names only the kind of content; a share type not listed
					// here leaves the preview empty.
					String format = "";
					if (shareType == 11) {
						String content = "[" + getResources().getString(R.string.share_text) + "]";
						format = String.format(getString(R.string.share_content), content);
					} else if (shareType == 22) {
						String content = "[" + getResources().getString(R.string.share_image) + "]";
						format = String.format(getString(R.string.share_content), content);
					} else if (shareType == 33 || shareType == 44) {
						String content = "[" + getResources().getString(R.string.share_file) + "]";
						format = String.format(getString(R.string.share_content), content);
					}
					confirmDialog.setContent(format);
				} else if (forwardType == 7) {
					SystemMessage item = (SystemMessage) forwardContent;
					confirmDialog.setContent(String.format(getString(R.string.forward_content), item.getBody()));
				} else {
					TextMessage item = (TextMessage) forwardContent;
					confirmDialog.setContent(String.format(getString(R.string.forward_content), item.getBody()));
				}
				confirmDialog.show(getSupportFragmentManager(), "ForwardDialog");
			} else {
				// A running thread means an earlier pick is still being handled, so another tap
				// does not start a second thread.
				if (null != sendThread && sendThread.isAlive()) {
					JeLog.i(TAG, "Validating the msg.");
				} else {
					sendThread = new ForwardFileThread(this);
					sendThread.start();
				}
			}
		}
	}

	// 按目标会话（群聊、公众号、单聊）调整离线文件的转发类型
	private void setOfflineFileType(String xmppUri) {
		// Only types 4 and 5 are remapped: a target containing "conference" gives 4, "@jepublic"
		// gives 6, and any other target gives 5. For example, type 5 sent to a group JID becomes
		// 4, which sendForwardItem sends with sendFile(path, 2). The casts convert nothing; they
		// throw ClassCastException if the content is not an OfflineFile.
		if (forwardType == 4 || forwardType == 5) {
			if (xmppUri.contains("conference")) {
				forwardContent = (OfflineFile) forwardContent;
				forwardType = 4;
			} else if (xmppUri.contains("@jepublic")) {
				forwardContent = (OfflineFile) forwardContent;
				forwardType = 6;
			} else {
				forwardContent = (OfflineFile) forwardContent;
				forwardType = 5;
			}
		}
	}

	/**
	 * Returns the bound proxy, which is null until onServiceConnected runs.
	 */
	public ICoreService getCoreService() {
		return coreService;
	}

	/**
	 * Handles clicks on the picker fragment's list, whose items are cursor rows: it reads the
	 * participant JID and display-name columns and forwards to that target. A null or closed
	 * cursor is ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			if (cursor != null && !cursor.isClosed()) {
				String xmppUri = cursor.getString(cursor
						.getColumnIndex("participant"));
				String pickedName = cursor.getString(cursor
						.getColumnIndex("participant_name"));
				forwardTo(xmppUri, pickedName);
			}
		}
	};

	/**
	 * Used in search mode. The name is the first space-separated word of the highlight, so "Alice
	 * Sales" gives "Alice"; an empty highlight is passed on unchanged.
	 */
	AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchItem item = (SearchItem) parent.getItemAtPosition(position);
			if (TextUtils.isEmpty(item.getHighlight())) {
				forwardTo(item.getJid(), item.getHighlight());
			} else {
				String pickedName = item.getHighlight().split(" ")[0];
				forwardTo(item.getJid(), pickedName);
			}
		}

	};

	/**
	 * 转发所有类型的消息
	 */
	private void sendForwardItem(Parcelable forwardContent, int forwardType, int sendType) {
		// With sendType 500 every branch is skipped, so nothing is sent.
		if (sendType != 500) {
			// Types 1 and 7 send only the message body, as new text through the target's chat.
			if (forwardType == 1) {
				TextMessage tm = (TextMessage) forwardContent;
				try {
					chat.sendMessage(tm.getBody());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (forwardType == 7) {
				SystemMessage item = (SystemMessage) forwardContent;
				try {
					chat.sendMessage(item.getBody());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (forwardType == 5) {
				// Offline files pass 1, 2 or 3 as the last sendFile argument for types 5, 4 and 6.
				// These are the same values forwardByType picks for a person, a group and a public
				// account.
				try {
					OfflineFile offlineFile = (OfflineFile) forwardContent;
					offlineTransfer.sendFile(offlineFile.getFilepath(), 1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (forwardType == 4) {
				try {
					OfflineFile offlineFile = (OfflineFile) forwardContent;
					offlineTransfer.sendFile(offlineFile.getFilepath(), 2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (forwardType == 6) {
				try {
					OfflineFile offlineFile = (OfflineFile) forwardContent;
					offlineTransfer.sendFile(offlineFile.getFilepath(), 3);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// The remaining types are cast to NonTextMessage. With way 200 the stored image or
				// voice message is forwarded as it is; otherwise it is sent again from its file
				// path. Types other than 2 and 3 send nothing here.
				NonTextMessage nonTextMessage = (NonTextMessage) forwardContent;
				if (sendType == 200) {
					try {
						if (forwardType == 3) {
							nonTextChat.forwardImageMessage(nonTextMessage);
						} else if (forwardType == 2) {
							nonTextChat.forwardVoiceMessage(nonTextMessage);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (forwardType == 3) {
							nonTextChat.sendImageMessage(nonTextMessage.getFilepath(), false);
						} else if (forwardType == 2) {
							nonTextChat.sendVoiceMessage(nonTextMessage.getFilepath(),nonTextMessage.getVoiceLength());
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	/**
	 * 按分享类型转发内容
	 */
	private void forwardByType(final String content, int type, final String jid) {
		// Called on the handler's thread from the confirmation callback. Type 11 sends the text at
		// once, types 44 and 22 are posted as another handler task, and type 33 copies the data on
		// a background thread.
		switch (type) {
		case 11:
			try {
				chat.sendMessage(content);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case 44:
			handler.post(new Runnable() {
				public void run() {
					try {
						// The URI is turned into a file path by MediaScanUtil and sent as an
						// offline file; any exception is printed and nothing is sent.
						String path = MediaScanUtil.getPathFromUri(ForwardMemberActivity.this, Uri.parse(content));
						Log.d(TAG, "SHARE_VCARD_MSG path " + content);
						if (jid.contains("@jeconference")) {
							offlineTransfer.sendFile(path, 2);
						} else if (jid.contains("@jepublic")) {
							offlineTransfer.sendFile(path, 3);
						} else {
							offlineTransfer.sendFile(path, 1);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case 22:
			handler.post(new Runnable() {
				public void run() {
					try {					
						// The image is decoded with 1024 as the size argument and saved into the
						// hidden compressed-image directory, and that copy is the one sent.
						String path = BitmapUtil.getPathFromUri(ForwardMemberActivity.this, Uri.parse(content));
						Uri uri = Uri.parse(content);
						Bitmap bitmap = BitmapUtil.decodeBitmapFromUri(ForwardMemberActivity.this, uri, path, 1024);
						String imagePath = BitmapUtil.saveBitmapForUrl(bitmap, StoragePaths.imageCompressHiddenDir, path);
						nonTextChat.sendImageMessage(imagePath, false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case 33:
			final Context context = this.getApplicationContext();
			// Copying the URI's content to a cache file runs on a single-thread executor, off the
			// handler's thread. Calling shutdown right after execute lets the queued task finish
			// and then ends the thread.
			ExecutorService shareExecutor = Executors.newSingleThreadExecutor();
			shareExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						LogWrapper.info("userscene_share", "分享二进制文件的来源 uri = " + content);
						File tmpFile = BitmapUtil.copyUriToCacheFile(ForwardMemberActivity.this, Uri.parse(content));
						String filePath = tmpFile.getPath();
						LogWrapper.info("userscene_share", "分享二进制文件的本地路径: " + tmpFile.toString());
						// The transfer type follows the target JID: "@jeconference" gives 2,
						// "@jepublic" gives 3, and anything else 1.
						if (jid.contains("@jeconference")) {
							offlineTransfer.sendFile(filePath, 2);
						} else if (jid.contains("@jepublic")) {
							offlineTransfer.sendFile(filePath, 3);
						} else {
							offlineTransfer.sendFile(filePath, 1);
						}
						LogWrapper.info("userscene_share", "分享成功! " + tmpFile.toString());
					} catch (RemoteException e) {
						// A failure is tagged with scene 4390, logged and reported, and then the
						// tag is cleared.
						LogWrapper.applySceneTag(context, 4390);
						LogWrapper.error("userscene_share", "分享过程发生异常!", e);
						LogWrapper.reportException(e);
						LogWrapper.clearSceneTag(context);
					}
				}
			});
			shareExecutor.shutdown();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_back:
			MobclickAgent.onEvent(this, "tab_back_ForwardMember");
			this.onBackPressed();
			break;
		case R.id.forward_search_clear_btn:
			// Leaves search mode: the field is cleared and the pager shown again, and the button
			// is set GONE so pending results are ignored. The cursor click listener is restored,
			// both query tokens are cancelled and the list is emptied.
			searchEdit.setText("");
			MobclickAgent.onEvent(this, "forward_search_close_btn");
			pagerView.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			searchEdit.setText("");
			searchEmptyView.setVisibility(View.GONE);
			ChatHelper.hideSoftInputForActivity(this);
			pickerList.setOnItemClickListener(itemClickListener);
			// 清空 searchLoader上的异步查询
			searchLoader.cancel(525);
			searchLoader.cancel(65536);
			pickerAdapter.updateData(null, null);
			break;
		}
	}
	
	/**
	 * All UI setup waits for this connection. setupContent must run before initData, whose
	 * listeners use the views and search handler it creates. The picker fragment is then added to
	 * vPager with the tenement id and picker type from the launch intent.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			coreService = ICoreService.Stub.asInterface(service);
			setupContent();
			initData();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.vPager, PickMemberMainFragment.newInstance(tenementId, pickMemberType));
            fragmentTransaction.commit();
            JeLog.d(TAG, "onServiceConnected... mCoreService is null " + (coreService == null));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; coreService and serviceBound keep their values.
			JeLog.d(TAG, "onServiceDisconnected...");
		}

	};

}
