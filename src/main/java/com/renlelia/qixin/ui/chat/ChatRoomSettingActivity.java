/*
 * Android screen that shows and edits one chat room's settings: members, name, description,
 * top-contact and do-not-disturb switches, and the admin-only permission switches. onCreate binds
 * the core service. initViews then reads the room from the intent, builds the action bar and
 * views, wires the listeners and starts ChatRoomLoadTask. Each change runs a ChatRoomSettingTask
 * named by an action tag. onCheckChanged then either saves the pending values or sets the switches
 * back. A ChatRoom delivered in message 9 is drawn again by applyRoom. The inherited isChecked
 * flag is cleared while switches are set from code, so those changes start no task.
 */
package com.renlelia.qixin.ui.chat;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.JeChatActivity;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.IChatRoomManager;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ITopContactManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.RequestManager2;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.ui.adapter.ChatMemberAdapter;
import com.renlelia.qixin.ui.dialog.ConfirmDialog2;
import com.renlelia.qixin.ui.dialog.ModifySubjectDialog;
import com.renlelia.qixin.ui.dialog.StringPairListener;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.MyGridView;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.qixin.ui.widget.switchbutton.SwitchButton;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;

/**
 * StringPairListener brings the subject and description dialog results to onValues, and
 * MessageCallback is what handleMessage implements.
 */
public class ChatRoomSettingActivity extends JeChatActivity implements
		StringPairListener, MessageCallback {
	static final String TAG = ChatRoomSettingActivity.class.getSimpleName();
	private TextView chatSettingTitle;
	TextView memberCountText;
	TextView moreMemberText;
	SwitchButton addTopContactSwitchBtn;
	TextView subjectText;
	TextView descText;
	MyGridView membersGrid;
	RelativeLayout descLayout;
	RelativeLayout subjectLayout;
	RelativeLayout transferAdminLayout;
	ProgressLayout progressLayout;
	RelativeLayout addTopContactLayout;
	private RelativeLayout allowConfLayout;
	private RelativeLayout notificationLayout;
	LinearLayout allowSwitchLayout;
	SwitchButton allowAddSwitchBtn;
	SwitchButton allowExitSwitchBtn;
	SwitchButton notDisturbSwitchBtn;
	SwitchButton allowConfSwitchBtn;
	TextView confMaxText;
	Button exitButton;
	ImageButton subjectButton;
	ImageButton descButton;
	private RelativeLayout fetchMessageLayout;

	/**
	 * Set first from the "chat_room" intent extra, then replaced by the ChatRoomProvider lookup
	 * each time initChatViews runs.
	 */
	ChatRoom mChatRoom;
	ICoreService mCoreService;
	IXmppConnection mIXmppConnection;
	IContactManager mIContactManager;
	IChatRoomManager mIChatRoomManager;
	ITopContactManager mTopContactManager;
	ChatRoomLoadTask loadTask;
	ChatMemberAdapter mChatMemberAdapter;
	/**
	 * True only when the room's admin equals the bare address of the logged-in XMPP user. It
	 * decides dissolve versus exit, and whether the permission switches and the transfer row are
	 * shown.
	 */
	boolean isAdmin;
	/**
	 * Snapshot of all three permissions sent by a "set_permission" task. Each switch handler takes
	 * its own flag from the switch and copies the other two from mChatRoom, so only one value
	 * changes per request.
	 */
	boolean pendingInviteFlag;
	boolean pendingExitFlag;
	boolean pendingConfFlag;
	boolean reloadMessage;
	String mSubject;
	String pendingSubject;
	/**
	 * HTML-escaped copy of pendingSubject, built in onValues just before the "modify_subject" task
	 * starts; escapedDesc is built the same way from pendingDesc.
	 */
	String escapedSubject;
	String pendingDesc;
	String escapedDesc;
	String mDesc;
	String mJid;
	/**
	 * Stored by deleteMember for the "delete_member" task it starts right after.
	 */
	String deleteMemberJid;
	int memberCount = 0;
	/**
	 * Static, so the explicit component set in the static block below is shared by every instance
	 * and used by bindService.
	 */
	private static final Intent csIntent = new Intent();

	public List<String> members = new ArrayList<String>();
	/**
	 * Replaced in onNewIntent by the "add_members" list before the "add_member" task runs.
	 */
	List<String> addedMembers = new ArrayList<String>();
	Dialog loadingDialog;
	/**
	 * Registered with the room manager in setupContent and removed in releaseResources; both use
	 * this same instance.
	 */
	private ChatRoomEventListener roomListener = new ChatRoomEventListener(this);
	Dialog mExitDialog;
	private final ServiceConnection mServiceConnection = new CoreServiceConnection(
			this);
	/**
	 * Holds the result of bindService, so releaseResources unbinds only a connection that was
	 * really bound.
	 */
	private boolean mServiceBound = false;

	ActivityHandler mUiHandler = new ActivityHandler(this);

	static {
		// An explicit package and class name lets the bind reach the core service without intent
		// resolution.
		csIntent.setComponent(new ComponentName("com.renlelia.xyjt",
				"com.renlelia.qixin.CoreService"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果xmppservice没有运行则启动Welcome Activity
		if (!JeApplication.isCoreServiceRunning(this)) {
			Intent start = new Intent(this, WelcomeActivity.class);
			startActivity(start);
			finish();
		} else {
			// BIND_ADJUST_WITH_ACTIVITY lets the system weigh the service's importance by whether
			// this activity is visible.
			setContentView(R.layout.activity_chatroom_setting);
			reloadMessage = false;
			mServiceBound = bindService(csIntent, mServiceConnection,
					BIND_ADJUST_WITH_ACTIVITY);
		}
	}

	@Override
	protected void initChatViews() {
		// Cleared before refilling, so calling this again does not list members twice.
		members.clear();
		mChatRoom = ChatRoomProvider.getInstance(this).getChatRoom(mJid);
		// With no room in the provider, the views keep their earlier state.
		if (null == mChatRoom) {
			JeLog.d(TAG, "initMemberData, but mRoom is null");
			return;
		}

		try {
			// getXmppUser may carry a resource, so it is reduced to a bare address first;
			// "alice@host/phone" compares as "alice@host". On RemoteException isAdmin keeps its
			// earlier value.
			if (!TextUtils.isEmpty(mChatRoom.getAdmin())) {
				isAdmin = mChatRoom.getAdmin().equals(
						StringUtils.parseBareAddress(mIXmppConnection
								.getXmppUser()));
			} else {
				isAdmin = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		members.addAll(mChatRoom.getUsers());
		memberCount = members.size();
		// View changes are posted to mUiHandler so they run on that handler's thread, whatever
		// thread called this method.
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Cleared while the switches are set from code, so onCheckedChanged starts no
				// tasks for these changes; set back at the end of the runnable.
				isChecked = false;
				membersGrid.setBackgroundResource(R.color.white);
				// The grid shows up to 15 members inline; with 16 or more, the "more" link
				// appears.
				moreMemberText.setVisibility(memberCount > 15 ? View.VISIBLE
						: View.GONE);
				exitButton.setText(isAdmin ? getResources().getString(
						R.string.dissolve_room) : getResources().getString(
						R.string.exit_room));
				addTopContactLayout.setVisibility(isAdmin ? View.GONE
						: View.VISIBLE);
				if (!isAdmin) {
					// A non-admin sees the exit button only when the room lets members leave.
					exitButton.setVisibility(mChatRoom.getMemberExitFlag() ? View.VISIBLE
							: View.GONE);
				}
				if (isAdmin) {
					transferAdminLayout.setVisibility(View.VISIBLE);
					allowSwitchLayout.setVisibility(View.VISIBLE);
					allowAddSwitchBtn.setChecked(mChatRoom
							.getMemberInviteFlag());
					allowExitSwitchBtn
							.setChecked(mChatRoom.getMemberExitFlag());
					// Conferencing shows as on only if the room allows it and has at most 60
					// members; at 61 it shows off even when enabled.
					allowConfSwitchBtn.setChecked(mChatRoom
							.isCreateConfEnabled() && memberCount <= 60);
					subjectButton.setVisibility(View.VISIBLE);
					descButton.setVisibility(View.VISIBLE);
					subjectLayout.setClickable(true);
					descLayout.setClickable(true);
					subjectLayout.setOnClickListener(ChatRoomSettingActivity.this);
					descLayout.setOnClickListener(ChatRoomSettingActivity.this);

				} else {
					transferAdminLayout.setVisibility(View.GONE);
					allowSwitchLayout.setVisibility(View.GONE);
					// For a non-admin, name and description are locked only when the room has an
					// admin; with no admin recorded, any member may edit them.
					if (!TextUtils.isEmpty(mChatRoom.getAdmin())) {
						subjectButton.setVisibility(View.GONE);
						descButton.setVisibility(View.GONE);
						subjectLayout.setClickable(false);
						descLayout.setClickable(false);
					} else {
						subjectButton.setVisibility(View.VISIBLE);
						descButton.setVisibility(View.VISIBLE);
						subjectLayout.setClickable(true);
						descLayout.setClickable(true);
						subjectLayout.setOnClickListener(ChatRoomSettingActivity.this);
						descLayout.setOnClickListener(ChatRoomSettingActivity.this);
					}

				}

				addTopContactSwitchBtn.setChecked(PreferenceStore
						.getBooleanForJid(ChatRoomSettingActivity.this, mJid));
				notDisturbSwitchBtn.setChecked(PreferenceStore.isNotDisturb(
						ChatRoomSettingActivity.this, mJid));
				isChecked = true;
			}

		});
	}

	/**
	 * Members and admin state come from the provider lookup inside initChatViews; only subject and
	 * description come from the room passed in. Delete mode is switched off afterwards.
	 */
	protected void applyRoom(ChatRoom room) {
		initChatViews();
		updateMemberCount(memberCount);
		updateSubject(room.getSubject());
		updateDesc(room.getDescription());
		mChatMemberAdapter.setChatRoom(mChatRoom);
		mChatMemberAdapter.refreshMembers(members);
		mChatMemberAdapter.showDelBtn = false;
	}

	@Override
	protected void onCheckChanged(boolean isChecked) {
		this.isChecked = false;
		if (text.equals("set_permission")) {
			if (isChecked) {
				ChatRoomProvider.getInstance(this).updateMemberInviteFlag(mJid,
						pendingInviteFlag);
				ChatRoomProvider.getInstance(this).updateMemberExitFlag(mJid,
						pendingExitFlag);
				ChatRoomProvider.getInstance(this).updateCreateConfEnabled(mJid,
						pendingConfFlag);
			} else {
				allowAddSwitchBtn.setChecked(mChatRoom.getMemberInviteFlag());
				allowExitSwitchBtn.setChecked(mChatRoom.getMemberExitFlag());
				allowConfSwitchBtn.setChecked(mChatRoom.isCreateConfEnabled());
			}

		} else if (text.equals("add_topcontact")) {
			// For "add_topcontact", true keeps the switch on and stores the preference; false
			// turns it off again.
			if (isChecked) {
				addTopContactSwitchBtn.setChecked(true);
				PreferenceStore.setBooleanForJid(ChatRoomSettingActivity.this,
						mJid, true);
			} else {
				addTopContactSwitchBtn.setChecked(false);
				PreferenceStore.setBooleanForJid(ChatRoomSettingActivity.this,
						mJid, false);
			}
		} else if (text.equals("del_topcontact")) {
			// "del_topcontact" mirrors the add case: success leaves it off, failure turns the
			// switch back on.
			if (isChecked) {
				addTopContactSwitchBtn.setChecked(false);
				PreferenceStore.setBooleanForJid(ChatRoomSettingActivity.this,
						mJid, false);
			} else {
				addTopContactSwitchBtn.setChecked(true);
				PreferenceStore.setBooleanForJid(ChatRoomSettingActivity.this,
						mJid, true);
			}
		}
		this.isChecked = true;
	}

	/**
	 * 增加ChatMember
	 */
	public void addMembers() {
		new ChatRoomSettingTask(this, getResources().getString(
				R.string.adding_member)).execute("add_member");
	}

	/**
	 * 更新聊天人数
	 * 
	 * @param count
	 */
	void updateMemberCount(int count) {
		// Worked example for count 61: the title reads "(61" plus the people label plus ")", the
		// limit text shows, and the conference switch is unchecked and disabled. At 60 or fewer it
		// stays usable.
		memberCountText.setText("(" + count + getResources().getString(
				R.string.people) + ")");
		confMaxText.setVisibility(count > 60 ? View.VISIBLE : View.GONE);
		if (count > 60)
			allowConfSwitchBtn.setChecked(false);
		allowConfSwitchBtn.setEnabled(count > 60 ? false : true);
		moreMemberText.setVisibility(count > 15 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 更新聊天标题
	 * 
	 * @param subject
	 */
	void updateSubject(String subject) {
		mSubject = subject;
		subjectText.setText(mSubject);
	}

	void updateDesc(String desc) {
		mDesc = desc;
		// A null description is shown as empty text, while mDesc keeps the null.
		descText.setText(null == mDesc ? "" : mDesc);

	}

	void cancelDeleteMode() {
		// Does nothing when there is no adapter or delete mode is already off.
		if (null != mChatMemberAdapter && mChatMemberAdapter.getShowDelBtn()) {
			mChatMemberAdapter.setShowDelBtn(false);
			mChatMemberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除ChatMember
	 * 
	 * @param jid
	 */
	public void deleteMember(String jid) {
		deleteMemberJid = jid;
		new ChatRoomSettingTask(this, getResources().getString(
				R.string.delete_member)).execute("delete_member");
	}

	@Override
	protected void initViews() {

		try {
			mIContactManager = mCoreService.getContactManager();
			mTopContactManager = mCoreService.getTopContactManager();
			mIXmppConnection = mCoreService.getXmppConnection();

			Intent intent = getIntent();
			mJid = intent.getStringExtra("participant");
			mChatRoom = intent.getParcelableExtra("chat_room");
			progressLayout = (ProgressLayout) findView(R.id.progress_layout);
			// Without a room extra the screen cannot be drawn, so it shows an error and closes
			// before any views are wired.
			if (mChatRoom == null) {
				JeLog.e(TAG, "mChatRoom is null, ChatActivity finish " + mJid);
				CustomToast.makeCustomTextRes(this, R.string.load_data_error,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			try {
				if (!TextUtils.isEmpty(mChatRoom.getAdmin())) {
					isAdmin = mChatRoom.getAdmin().equals(
							StringUtils.parseBareAddress(mIXmppConnection
									.getXmppUser()));
				} else {
					isAdmin = false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			mIContactManager = mCoreService.getContactManager();
			// Needed by setupContent, which registers roomListener with this manager.
			mIChatRoomManager = mCoreService.getChatRoomManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		loadData();
		setupContent();
		initData();
		loadTask = new ChatRoomLoadTask(this);
		// A fresh cached pool lets the load run at once rather than waiting behind other
		// AsyncTasks on the serial default executor.
		loadTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void setupContent() {
		isChecked = false;
		fetchMessageLayout = (RelativeLayout) findView(R.id.fetch_message_layout);
		exitButton = (Button) findView(R.id.btn_exit_session);
		membersGrid = (MyGridView) findView(R.id.gridview);
		moreMemberText = (TextView) findView(R.id.more_member);
		addTopContactSwitchBtn = (SwitchButton) findView(R.id.add_topcontact_switch_btn);
		subjectButton = (ImageButton) findView(R.id.subject_button);
		subjectText = (TextView) findView(R.id.subject_text);
		descText = (TextView) findView(R.id.desc_text);
		descButton = (ImageButton) findView(R.id.desc_button);
		descLayout = (RelativeLayout) findView(R.id.desc_laout);
		subjectLayout = (RelativeLayout) findView(R.id.subject_layout);
		transferAdminLayout = (RelativeLayout) findView(R.id.transfer_admin_layout);
		addTopContactLayout = (RelativeLayout) findView(R.id.add_topcontact_layout);
		allowConfLayout = (RelativeLayout) findView(R.id.allow_conf_layout);
		notificationLayout = (RelativeLayout) findView(R.id.notification_layout);
		// "yyy" 版本类型不显示聊天组通告入口
		if (getResources().getString(R.string.version_type).equalsIgnoreCase(
				"yyy")) {
			// Only the entry row is hidden; its click listener is still registered in initData.
			notificationLayout.setVisibility(View.GONE);
		}
		allowSwitchLayout = (LinearLayout) findView(R.id.allow_switch_layout);
		allowAddSwitchBtn = (SwitchButton) findView(R.id.allow_add_switch_btn);
		allowExitSwitchBtn = (SwitchButton) findView(R.id.allow_exit_switch_btn);
		notDisturbSwitchBtn = (SwitchButton) findView(R.id.not_disturb_switch_btn);
		allowConfSwitchBtn = (SwitchButton) findView(R.id.allow_conf_switch_btn);
		confMaxText = (TextView) findView(R.id.conf_max_text);
		isChecked = true;
		try {
			mIChatRoomManager.addChatRoomListener(roomListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initData() {
		descLayout.setOnClickListener(this);
		subjectLayout.setOnClickListener(this);
		transferAdminLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		moreMemberText.setOnClickListener(this);
		addTopContactSwitchBtn.setOnCheckedChangeListener(this);
		allowAddSwitchBtn.setOnCheckedChangeListener(this);
		allowExitSwitchBtn.setOnCheckedChangeListener(this);
		notDisturbSwitchBtn.setOnCheckedChangeListener(this);
		allowConfSwitchBtn.setOnCheckedChangeListener(this);
		rippleView.setOnClickListener(this);
		fetchMessageLayout.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		// Adapter entries hold either member JIDs or the markers "add_btn", "delete_btn" and
		// "other_btn"; each is checked by exact string match.
		membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mChatMemberAdapter == null)
					return;
				String memberId = mChatMemberAdapter
						.getMembers().get(position).getJid();

				if (memberId.equals("add_btn")) {
					// A room with 1000 or more members gets a limit toast instead of the picker.
					if (memberCount >= 1000) {
						CustomToast.makeCustomTextRes(
								ChatRoomSettingActivity.this,
								R.string.room_member_limited, Toast.LENGTH_LONG)
								.show();
						return;
					}
					// While delete mode is on, tapping the add cell only leaves delete mode.
					if (mChatMemberAdapter.getShowDelBtn()) {
						mChatMemberAdapter.setShowDelBtn(false);
						mChatMemberAdapter.notifyDataSetChanged();
					} else {

						try {
							// The shared pick list is cleared, then filled with every current
							// member, so the picker opens with the existing membership already
							// listed.
							mIContactManager.getPickList().clearPickList();
							for (String member : members) {
								mIContactManager.getPickList()
										.addPickedContact(
												new PickContact(member, false));
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(ChatRoomSettingActivity.this,
								PickMemberActivity.class);
						intent.putExtra("pick_member_type", 302);
						intent.putExtra("jid", mChatRoom.getChatRoomJid());
						intent.putExtra("room_title", mChatRoom.getSubject());
						startActivity(intent);
					}
				} else if (memberId.equals("delete_btn")) {
					// With more than 15 members not all are in the grid, so deletion moves to
					// ChatRoomCheckAllActivity in mode codeThree; otherwise delete mode toggles in
					// place.
					if (memberCount > 15) {
						Intent intent = new Intent(ChatRoomSettingActivity.this,
								ChatRoomCheckAllActivity.class);
						intent.putExtra("mode", AppConstants.codeThree);
						intent.putExtra("jid", mJid);
						intent.putExtra("admin_jid", mChatRoom.getAdmin());
						startActivity(intent);

					} else {
						mChatMemberAdapter
								.setShowDelBtn(!mChatMemberAdapter
										.getShowDelBtn());
						mChatMemberAdapter.notifyDataSetChanged();
					}

				} else if (memberId.equals("other_btn")) {
					if (mChatMemberAdapter.getShowDelBtn()) {
						mChatMemberAdapter.setShowDelBtn(false);
						mChatMemberAdapter.notifyDataSetChanged();
					}

				} else {

					if (!mChatMemberAdapter.getShowDelBtn()) {
						try {
							// Bare addresses are compared, so the user's own entry opens
							// MyNameCardActivity even when one side has a resource.
							if (StringUtils
									.parseBareAddress(memberId)
									.equals(StringUtils
											.parseBareAddress(mIXmppConnection
													.getXmppUser()))) {
								ChatHelper.startProfileActivity(
										ChatRoomSettingActivity.this,
										MyNameCardActivity.class, memberId,
										mCoreService);
							} else {
								ChatHelper.startProfileActivity(
										ChatRoomSettingActivity.this,
										OfficeVcardActivity.class, memberId,
										mCoreService);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						// In delete mode, tapping the admin shows a toast and nothing is deleted;
						// any other member goes to deleteMember.
						if (!TextUtils.isEmpty(mChatRoom.getAdmin())
								&& memberId.equals(mChatRoom.getAdmin())) {
							CustomToast.makeCustomText(
									ChatRoomSettingActivity.this,
									getResources().getString(
											R.string.not_allow_delete_admin),
									Toast.LENGTH_SHORT).show();
						} else {
							deleteMember(memberId);
						}
					}
				}
			}
		});

	}

	@Override
	protected void loadData() {
		// Builds the custom action bar and sets the inherited rippleView, which initData later
		// uses as the back button.
		View view = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout5, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		enforceCustomViewMatchActionbar(view);
		rippleView = (CustomRippleView) view.findViewById(R.id.tab_back);
		chatSettingTitle = (TextView) view
				.findViewById(R.id.chat_setting_title);
		memberCountText = (TextView) view
				.findViewById(R.id.member_count_title);
		chatSettingTitle.setText(getResources().getString(
				R.string.room_setting));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mChatMemberAdapter) {
			mChatMemberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	protected void releaseResources() {
		// The load task is cancelled before unbinding, and the room listener is removed before the
		// references are dropped. members ends up null, so no method that reads it may run after
		// this.
		cancelLoadTask();
		if (mServiceBound) {
			unbindService(mServiceConnection);
			mServiceBound = false;
		}
		try {
			if (null != mIChatRoomManager) {
				mIChatRoomManager.removeChatRoomListener(roomListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mChatMemberAdapter = null;
		members.clear();
		members = null;
		membersGrid = null;
		System.gc();
	}

	/**
	 * 取消loadTask
	 */
	public void cancelLoadTask() {
		// Cancelling with true also interrupts the task's thread if it is running.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// 转让群主结果
			if (intent.getBooleanExtra("transfer_admin", false)) {
				CustomToast.makeCustomTextRes(ChatRoomSettingActivity.this,
						R.string.room_transfer_suc, Toast.LENGTH_SHORT).show();
			}

			// The old list is cleared, then replaced by the list from the intent; addMembers then
			// starts the "add_member" task.
			if (intent.getBooleanExtra("add_member_for_room", false)) {
				this.addedMembers.clear();
				addedMembers = intent.getStringArrayListExtra("add_members");
				this.addMembers();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.add_topcontact_switch_btn:
			// this.isChecked is the inherited guard flag; the isChecked parameter is the switch's
			// new state.
			if (this.isChecked) {
				if (isChecked) {
					new ChatRoomSettingTask(this, getResources().getString(
							R.string.adding_topcontact)).execute("add_topcontact");
				} else {
					new ChatRoomSettingTask(this, getResources().getString(
							R.string.deleting_topcontact))
							.execute("del_topcontact");
				}
			}
			break;
		case R.id.not_disturb_switch_btn:
			// This case has no guard, so when initChatViews sets the switch from code it writes
			// the same stored value back.
			PreferenceStore.setNotDisturb(ChatRoomSettingActivity.this, mJid,
					isChecked);
			break;
		case R.id.allow_add_switch_btn:
			// Only an admin can start a permission change, and only when the change came from the
			// user.
			if (this.isChecked && isAdmin) {
				pendingInviteFlag = isChecked;
				pendingExitFlag = mChatRoom.getMemberExitFlag();
				pendingConfFlag = mChatRoom.isCreateConfEnabled();
				new ChatRoomSettingTask(this, getResources().getString(
						R.string.setting_permission))
						.execute("set_permission");
			}
			break;
		case R.id.allow_exit_switch_btn:
			if (this.isChecked && isAdmin) {
				pendingExitFlag = isChecked;
				pendingInviteFlag = mChatRoom.getMemberInviteFlag();
				pendingConfFlag = mChatRoom.isCreateConfEnabled();
				new ChatRoomSettingTask(this, getResources().getString(
						R.string.setting_permission))
						.execute("set_permission");
			}
			break;
		case R.id.allow_conf_switch_btn:
			if (this.isChecked && isAdmin) {
				pendingConfFlag = isChecked;
				pendingInviteFlag = mChatRoom.getMemberInviteFlag();
				pendingExitFlag = mChatRoom.getMemberExitFlag();
				new ChatRoomSettingTask(this, getResources().getString(
						R.string.setting_permission))
						.execute("set_permission");
			}
			break;
		case R.id.set_top_switch_btn:
			if (isChecked) {
				// Turning it on stores the sum of all priorities plus one, so 5 gives 6. Turning
				// it off stores 0.
				int priority = SessionStore.getInstance(
						ChatRoomSettingActivity.this).getPrioritySum() + 1;
				SessionStore.getInstance(ChatRoomSettingActivity.this)
						.updatePriority(ChatRoomSettingActivity.this, this.mJid,
								priority);
			} else {
				SessionStore.getInstance(ChatRoomSettingActivity.this)
						.updatePriority(ChatRoomSettingActivity.this, mJid, 0);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onConfirm(String tag) {
		// The tag is the confirm dialog's payload, such as "get_admin", and is used directly as
		// the task's action.
		new ChatRoomSettingTask(this, getResources().getString(
				R.string.quiting_room)).execute(tag);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens ChatActivity with the reload_message flag rather than only finishing, the
			// same as the action bar's back button.
			Intent backIntent = new Intent(this, ChatActivity.class);
			backIntent.putExtra("reload_message", reloadMessage);
			startActivity(backIntent);
			finish();
			eventProcessed = true;
			break;
		default:
			eventProcessed = super.onKeyDown(keyCode, event);
		}
		return eventProcessed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_back:
			Intent backIntent = new Intent(this, ChatActivity.class);
			backIntent.putExtra("reload_message", reloadMessage);
			startActivity(backIntent);
			finish();
			break;
		case R.id.more_member:
		// Both rows open the member list; transfer uses mode codeSix and "more" uses codeFour.
		case R.id.transfer_admin_layout:
			Intent memberIntent = new Intent(this,
					ChatRoomCheckAllActivity.class);
			memberIntent.putExtra(
					"mode",
					(v.getId() == R.id.transfer_admin_layout) ? AppConstants.codeSix
							: AppConstants.codeFour);
			memberIntent.putExtra("jid", mJid);
			memberIntent.putExtra("admin_jid", mChatRoom.getAdmin());
			startActivity(memberIntent);
			break;
		case R.id.notification_layout:
			final RequestManager2 threadSupport = ThreadSupport
					.get(ChatRoomSettingActivity.this);
			// The URL is fetched off the UI thread under the key "chatroom_announcement"; a
			// RemoteException there gives an empty string.
			threadSupport.load("chatroom_announcement",
					new ResultProvider<String>() {

						@Override
						public String load() {
							return fetchNotificationUrl();
						}

						private String fetchNotificationUrl() {
							String url = "";

							try {
								url = mCoreService.getSystemPropertyManager()
										.getExternalUrl(mJid, "chatRoom",
												"notifications");
							} catch (RemoteException e) {
								e.printStackTrace();
							}

							return url;
						}
					}).into(new ResourceTarget<String>() {
				@Override
				public void onResourceReady(String url) {
					super.onResourceReady(url);
					if (TextUtils.isEmpty(url) == false) {
						// The "#chat_redirect" marker becomes "&userIdentify=" plus the user's
						// name part; a URL ending in that marker for bob@host ends in
						// "&userIdentify=bob" instead. On RemoteException the URL becomes empty.
						if (url.contains("#chat_redirect")) {
							try {
								url = url
										.replace(
												"#chat_redirect",
												String.format(
														"&userIdentify=%s",
														StringUtils
																.parseName(mIXmppConnection
																		.getBareXmppUser())));
							} catch (RemoteException e) {
								e.printStackTrace();
								url = "";
							}
						}
					}

					String transformedUrl = url;
					// Only a non-empty URL gets its domain replaced; an empty one still opens
					// WebViewActivity with an empty url.
					if (TextUtils.isEmpty(url) == false) {
						transformedUrl = JeApplication.serverAddr
								.replaceUrlDomain(url);
					}

					Intent intent = new Intent(ChatRoomSettingActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", transformedUrl);
					intent.putExtra("showTitle", "yes");
					intent.putExtra("with_share", false);
					intent.putExtra("is_web_app", true);
					ChatRoomSettingActivity.this.startActivity(intent);
				}
			});

			break;
		case R.id.fetch_message_layout:
			new SyncMessagesTask(this).executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case R.id.subject_layout:
			ModifySubjectDialog dialog = (ModifySubjectDialog) new ModifySubjectDialog.Builder(
					this).title(R.string.chatroom_name).build();
			// The "modify_subject" type comes back as the tag in onValues, which picks the name
			// checks from it.
			dialog.setSubjectType("modify_subject");
			dialog.setSubject(mSubject);
			dialog.setOriginalSubject(mChatRoom.getChatRoomJid());
			dialog.setNameTipText(getString(R.string.chatroom_name_label));
			dialog.setSubjectListener(this);
			dialog.show();
			break;
		case R.id.desc_laout:
			dialog = (ModifySubjectDialog) new ModifySubjectDialog.Builder(this)
					.title(R.string.chatroom_desc).build();
			dialog.setSubjectType("modify_desc");
			dialog.setSubject(mDesc);
			dialog.setOriginalSubject(mChatRoom.getChatRoomJid());
			dialog.setNameTipText(getString(R.string.chatroom_desc_label));
			dialog.setSubjectListener(this);
			dialog.show();
			break;
		case R.id.get_admin_layout:
			ConfirmDialog2 mConfirmDialog = new ConfirmDialog2(this);
			mConfirmDialog.setTitle(getResources().getString(R.string.tip));
			mConfirmDialog.setContent(getResources().getString(
					R.string.chatroom_apply_admin));
			mConfirmDialog.setPayload("get_admin");
			mConfirmDialog.setListener(this);
			mConfirmDialog.show();
			break;
		case R.id.btn_exit_session:

			String exitActionString = null;
			String exitActionTip = null;
			// An admin is asked to dissolve the room; any other member is asked to leave it.
			if (isAdmin) {
				exitActionString = getResources().getString(R.string.dissolve);
				exitActionTip = getResources()
						.getString(R.string.dissolve_room_msg);

			} else {
				exitActionString = getResources().getString(R.string.exit);
				exitActionTip = getResources().getString(R.string.exit_room_msg);
			}
			View.OnClickListener ocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mExitDialog.dismiss();
						// The connection is checked when the user confirms; if it is down, only a
						// toast is shown and no task starts.
						if (!mCoreService.getXmppConnection().isConnected()) {
							CustomToast.makeCustomText(ChatRoomSettingActivity.this,
									getResources().getString(
											R.string.network_wrong), 0).show();
						}
						else
							new ChatRoomSettingTask(
									ChatRoomSettingActivity.this,
									getResources().getString(
											R.string.quiting_room))
									.execute(isAdmin ? "delete_room" : "exit_room");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};
			mExitDialog = CommonDialogs.showPositiveDialog(
					ChatRoomSettingActivity.this, exitActionString,
					exitActionTip, ocl);

			break;
		default:
			break;
		}

	};

	@Override
	public void onValues(String first, String tag) {
		if (tag.equals("modify_subject")) {
			pendingSubject = first;
			// Names may be at most 20 long. Result 1 means empty, 2 too long and 3 a bad
			// character, each giving its own toast; any other result escapes the name and starts
			// the task.
			switch (ChatHelper.checkNameLength(pendingSubject, 20, false)) {
			case 1:
				CustomToast.makeCustomTextRes(this, R.string.name_empty,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				CustomToast.makeCustomTextRes(this,
						R.string.str_team_name_too_long, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				CustomToast.makeCustomTextRes(this,
						R.string.str_name_contain_err_char, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				escapedSubject = ChatHelper
						.escapeHtmlEntities(pendingSubject);
				new ChatRoomSettingTask(this, getResources().getString(
						R.string.modifying_room_subject)).execute(tag);
				break;
			}
		} else if (tag.equals("modify_desc")) {
			// Unlike the subject, the description gets no length or character check before it is
			// escaped and sent.
			pendingDesc = first;
			escapedDesc = ChatHelper.escapeHtmlEntities(pendingDesc);
			new ChatRoomSettingTask(this, getResources().getString(
					R.string.modifying_room_subject)).execute(tag);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 9 carries a ChatRoom in obj to draw again. Message 11 returns to ChatActivity
		// with "delete_room" for an admin or "exit_room" otherwise, then closes this screen.
		switch (msg.what) {
		case 9:
			final ChatRoom room = (ChatRoom) msg.obj;
			applyRoom(room);

			break;
		case 11:
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra(isAdmin ? "delete_room" : "exit_room", true);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

		// The inherited action tag is cleared after every message.
		text = "";
	};
}
