package com.renlelia.qixin.ui.chat;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.adapter.MoreMemberRecylerAdapter;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the members of chatRoomJid, with a title that depends on mode. An admin can confirm
 * removing a member or handing over admin rights.
 */
public class ChatRoomCheckAllActivity extends JeActivity implements
		View.OnClickListener, MessageCallback {

	static final String TAG = ChatRoomCheckAllActivity.class.getSimpleName();

	private final static Intent serviceIntent;
	static {
		serviceIntent = new Intent();
		serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
				"com.renlelia.qixin.CoreService"));
	}
	private final ServiceConnection serviceConnection = new ChatRoomCheckAllServiceConnection(
			this);
	/**
	 * False when bindService fails; onDestroy unbinds only when this is true.
	 */
	private boolean bound = false;
	
	/**
	 * Our messages handler
	 */
	ActivityHandler handler = new ActivityHandler(this);
	/**
	 * the reference of {@link ICoreService}
	 */
	ICoreService coreService;

	private View actionBarView;
	private TextView titleView;

	private EditText searchEdit;
	private ImageView clearImage;
	private Button cancelButton;
	private RelativeLayout searchLayout;

	private RecyclerView memberListView;
	MoreMemberRecylerAdapter adapter;

	IXmppConnection xmppConnection;
	/**
	 * Jid of the chat room
	 */
	String chatRoomJid;
	private String adminJid;

	Dialog dialog;

	/**
	 * The listener to handle the chat room event
	 */
	ChatRoomCheckAllListener roomListener = new ChatRoomCheckAllListener(this);

	private int mode;

	public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new ChatRoomCheckAllActivity$2(this);
	
	/**
	 * Loader id shared by initLoader, restartLoader and destroyLoader in this class.
	 */
	private int id = 14444;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init view
		setContentView(R.layout.activity_chatroom_checkall);
		// Without a mode extra the screen runs as MODE_ROOM_MEMBERS.
		this.mode = this
				.getIntent()
				.getIntExtra("mode",
						AppConstants.MODE_ROOM_MEMBERS);
		this.chatRoomJid = this.getIntent().getStringExtra("jid");
		// adminJid stays null without this extra, and then showConfirmDialog never opens a dialog.
		this.adminJid = this.getIntent().getStringExtra("admin_jid");
		this.bound = bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.getSupportLoaderManager().destroyLoader(id);

		// The listener is removed through the bound service, so this has to run before
		// unbindService.
		try {
			if (coreService != null && coreService.getChatRoomManager() != null)
				coreService.getChatRoomManager().removeChatRoomListener(
						roomListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (this.bound)
			unbindService(serviceConnection);
	}

	@Override
	protected void setupContent() {
		
		memberListView = (RecyclerView) findView(R.id.room_more_members_list_view);
        adapter = new MoreMemberRecylerAdapter(this, coreService);
		adapter.setRole(mode);
		memberListView.setAdapter(adapter);
        memberListView.setLayoutManager(new LinearLayoutManager(this));
        memberListView.setHasFixedSize(true);
        memberListView.setAdapter(adapter);

		getSupportLoaderManager().initLoader(id, null, loaderCallbacks);

		titleView = (TextView) findView(R.id.titleText);
		// Both pick modes get the pick-participator title; every other mode shows the member list
		// title.
		titleView
				.setText(getResources()
						.getString(
								mode != AppConstants.MODE_PICK_PARTICIPATOR
										&& mode != AppConstants.MODE_PICK_SESSION_PARTICIPATOR ? R.string.room_members
										: R.string.room_pick_session_participator));
	}

	@Override
	protected void initData() {
		findView(R.id.tab_back).setOnClickListener(this);
		
	}

	@Override
	protected void loadData() {
		actionBarView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout3, null);
		titleView = (TextView) actionBarView.findViewById(R.id.titleText);
		View backView = actionBarView.findViewById(R.id.tab_back);
		backView.setOnClickListener(this);
		actionBarView.findViewById(R.id.tab_add_members).setVisibility(View.INVISIBLE);
		enforceCustomViewMatchActionbar(actionBarView);
		titleView
				.setText(getResources()
						.getString(
								mode != AppConstants.MODE_PICK_PARTICIPATOR
										&& mode != AppConstants.MODE_PICK_SESSION_PARTICIPATOR ? R.string.room_members
										: R.string.room_pick_session_participator));
	}

	@Override
	protected void initViews() {

	}
	
	public void hideSearch() {
		// Does nothing while the search layout is hidden, so repeated calls leave the state
		// unchanged.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			findView(R.id.room_more_members_contact_clear_img).setVisibility(
					View.GONE);
			searchEdit.setText("");
			cancelButton.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			memberListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			boolean vcardStartChat = intent.getBooleanExtra(
					"vcard_start_chat", false);
			// Only a vcard chat for a different jid leaves this screen. The same room jid keeps it
			// open.
			if (vcardStartChat) {
				String jid = Contact.getJidFromUri(intent.getData());
				if (!jid.equals(chatRoomJid)) {
					// finish() only marks this activity to close, so the chat can still be started
					// from this context right after.
					finish();
					ChatHelper.startChatActivity(this, ChatActivity.class, jid,
							VcardHelper.getInstance(this).getNickName(jid),
							1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.room_more_members_search_list_layout:
			ChatHelper.hideSoftInputForActivity(this);
			break;
		case R.id.room_more_members_contact_clear_img:
			searchEdit.setText("");
			clearImage.setVisibility(View.GONE);
			break;
		case R.id.room_more_members_contact_cancel_btn:
			hideSearch();
			ChatHelper.hideSoftInputForActivity(this);
			break;
		case R.id.tab_back:
			MobclickAgent.onEvent(ChatRoomCheckAllActivity.this,
					"tab_back_RoomMoreMember");
			finish();
			break;
		}

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 9:
			// member list changed, reload it
			getSupportLoaderManager().restartLoader(id, null,
					loaderCallbacks);
			break;
		}
	}

	/**
	 * Called if you want to remove or change a member role. It will show you a
	 * dialog to confirm it.
	 * 
	 * @param context
	 * @param role
	 * @param memberJidString
	 */
	public void showConfirmDialog(final Context context, final String role,
			final String memberJidString) {
		try {
			// Only the room admin, compared by bare jid, may see the dialog. A missing adminJid
			// returns at once.
			if (TextUtils.isEmpty(adminJid)
					|| (!adminJid.equals(coreService.getXmppConnection()
							.getBareXmppUser())))
				return;
			else
			// the admin can't delete or transfer to himself
			if (memberJidString.equals(coreService.getXmppConnection()
					.getBareXmppUser()))
				return;
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT).title(R.string.tip)
				.positiveText(R.string.ok).negativeText(R.string.cancel)
				.callback(new ChatRoomCheckAllActivity$3(this, role, memberJidString));

		// Any role other than transfer_admin gets the delete wording. The nickname is shown in
		// double quotes.
		if (role.equals("transfer_admin")) {
			builder.content(
					R.string.room_transfer_admin_tip,
					"\""
							+ VcardHelper.getInstance(this).getNickName(
									memberJidString) + "\"");
		} else
			builder.content(R.string.dialog_delete_member);

		builder.show();
	}

}
