/*
 * Lists the members of one chat room, identified by the "jid" extra, along with each member's
 * nickname, sex, org unit and avatar, sorted by role and then by pinyin. The "mode" extra sets the
 * adapter's role and switches the title between the member list and the session-participant
 * picker. onCreate binds to the core service. MemberLoaderCallbacks builds a raw SQL join that
 * MemberQueryLoader runs on the local user database, and handleMessage restarts that loader when
 * message 9 arrives. For the room admin, showConfirmDialog asks to confirm deleting a member or
 * handing over the admin role, and MemberActionConfirm then runs a ChatRoomMemberTask. onDestroy
 * removes roomListener from the room manager and unbinds the service.
 */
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
import android.view.MotionEvent;
import android.support.v4.content.Loader;
import com.renlelia.qixin.JeCursorLoader;
import com.renlelia.qixin.providers.UserDataProvider;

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
	 * Holds what bindService returned, so onDestroy unbinds only a connection that actually
	 * exists.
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

	/**
	 * onCreateLoader returns no loader until this field is set, so the member list stays empty
	 * until then.
	 */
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

	/**
	 * Taken from the intent, with MODE_ROOM_MEMBERS as the default. It sets the adapter's role and
	 * picks the title string.
	 */
	private int mode;

	public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new MemberLoaderCallbacks(this);
	
	/**
	 * Loader id used by initLoader, restartLoader and destroyLoader alike.
	 */
	private int id = 14444;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init view
		setContentView(R.layout.activity_chatroom_checkall);
		this.mode = this
				.getIntent()
				.getIntExtra("mode",
						AppConstants.MODE_ROOM_MEMBERS);
		// Intent extras: the room jid drives the member query, and admin_jid controls who may open
		// the confirm dialog.
		this.chatRoomJid = this.getIntent().getStringExtra("jid");
		this.adminJid = this.getIntent().getStringExtra("admin_jid");
		this.bound = bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The loader is destroyed after super.onDestroy, followed by the listener removal and the
		// unbind.
		this.getSupportLoaderManager().destroyLoader(id);

		try {
			// The null checks skip removing the listener when the service never connected.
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
		// Done before the adapter is attached to the list, so rows are bound with the role for
		// this mode.
		adapter.setRole(mode);
		memberListView.setAdapter(adapter);
        memberListView.setLayoutManager(new LinearLayoutManager(this));
        memberListView.setHasFixedSize(true);
        memberListView.setAdapter(adapter);

		// The first call creates the loader through MemberLoaderCallbacks.onCreateLoader. Later
		// calls reuse it until handleMessage restarts it.
		getSupportLoaderManager().initLoader(id, null, loaderCallbacks);

		titleView = (TextView) findView(R.id.titleText);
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
		// The add-members button is hidden but still takes up its space in the bar.
		actionBarView.findViewById(R.id.tab_add_members).setVisibility(View.INVISIBLE);
		enforceCustomViewMatchActionbar(actionBarView);
		// The title depends on mode: MODE_PICK_PARTICIPATOR or MODE_PICK_SESSION_PARTICIPATOR
		// shows room_pick_session_participator, and every other mode shows room_members.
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
		// Acts only while the search layout is visible. It clears the query, hides the clear and
		// cancel controls, and shows the member list again.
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
			if (vcardStartChat) {
				// A chat started from a vcard for a different jid closes this screen and opens a
				// one-to-one chat titled with that contact's nickname. If the jid is this room,
				// nothing happens.
				String jid = Contact.getJidFromUri(intent.getData());
				if (!jid.equals(chatRoomJid)) {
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
			// Emptying the query hides the clear icon, because there is nothing left to clear.
			searchEdit.setText("");
			clearImage.setVisibility(View.GONE);
			break;
		case R.id.room_more_members_contact_cancel_btn:
			hideSearch();
			ChatHelper.hideSoftInputForActivity(this);
			break;
		case R.id.tab_back:
			// Records an analytics event before closing.
			MobclickAgent.onEvent(ChatRoomCheckAllActivity.this,
					"tab_back_RoomMoreMember");
			finish();
			break;
		}

	}

	@Override
	public void handleMessage(Message msg) {
		// restartLoader throws away the current loader and calls onCreateLoader again, so the
		// query is rebuilt from the current chatRoomJid and xmppConnection.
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
			// The dialog opens only when admin_jid is non-empty and matches the signed-in user's
			// bare jid, so only the room admin can remove members or hand over the role.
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

		// MemberActionConfirm receives the role and the member jid, so the confirmed action runs
		// against that member.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT).title(R.string.tip)
				.positiveText(R.string.ok).negativeText(R.string.cancel)
				.callback(new MemberActionConfirm(this, role, memberJidString));

		// "transfer_admin" shows the transfer tip with the member's nickname in quotes. Every
		// other role shows the delete-member text.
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


	/**
	 * Returning false leaves the touch unconsumed, so the view's normal handling still runs.
	 */
	static class PassThroughTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			return false;
		}
	}

	/**
	 * Raw LoaderCallbacks, so the result comes in as an Object and is cast to Cursor.
	 */
	static class MemberLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		final ChatRoomCheckAllActivity activity;

		MemberLoaderCallbacks(ChatRoomCheckAllActivity chatroomcheckallactivity) {
			super();
			activity = chatroomcheckallactivity;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			setCursor(loader, (Cursor) data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
			Loader<Cursor> loader = null;
			// Returning a null loader when there is no connection means no member query runs yet.
			if (activity.xmppConnection == null) {
				loader = null;
			} else {
				// Left joins keep members that have no vcard or position row, with nulls in those
				// columns. vcards is joined twice: t2 supplies nickname, sex and pinyin, and t4
				// supplies avatar_url. Rows are grouped by t1.jid and sorted by role descending,
				// then by pinyin ignoring case. String.valueOf turns a null room jid into the
				// literal 'null', and a jid such as a'b is written as 'a''b'.
				String sqlString = (new StringBuilder())
						.append("select t1")
						.append("._id, t1.")
						.append("member_jid")
						.append(", t1.")
						.append("role")
						.append(", t2")
						.append(".")
						.append("nickname")
						.append(", t2.")
						.append("sex")
						.append(", t3.")
						.append("orgunit")
						.append(", t4.")
						.append("avatar_url")
						.append(" from ")
						.append("roomMembers")
						.append(" t1 ")
						.append("left")
						.append(" join ")
						.append("vcards")
						.append(" ")
						.append("t2")
						.append(" on ")
						.append("t1")
						.append(".")
						.append("member_jid")
						.append("=")
						.append("t2")
						.append(".")
						.append("jid")
						.append(" ")
						.append("left")
						.append(" join ")
						.append("positions")
						.append(" t3")
						.append(" on ")
						.append("t1")
						.append(".")
						.append("member_jid")
						.append(" = ")
						.append("t3")
						.append(".")
						.append("jid")
						.append(" ")
						.append("left")
						.append(" join ")
						.append("vcards")
						.append(" t4")
						.append(" on ")
						.append("t1")
						.append(".")
						.append("member_jid")
						.append(" = ")
						.append("t4")
						.append(".")
						.append("jid")
						.append(" where ")
						.append("t1")
						.append(".")
						.append("chatroom_jid")
						.append(" = '")
						// quotes are doubled so the jid stays inside the SQL literal
						.append(String.valueOf(activity.chatRoomJid).replace("'", "''"))
						.append("'")
						.append(" group by t1")
						.append(".")
						.append("jid")
						.append(" order by t1.")
						.append("role")
						.append(" desc")
						.append(", t2.")
						.append("pinyin")
						.append(" collate nocase asc;").toString();
				// The loader gets the finished SQL string. Its Context is the activity, which
				// loadCursor also uses to reach the database helper.
				loader = new MemberQueryLoader(this,
						activity, sqlString);
			}
			return loader;
		}

		public void setCursor(Loader<Cursor> loader, Cursor cursor) {
			// Passing the new cursor to the adapter hands the list the fresh rows.
			activity.adapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// Passing null releases the adapter's cursor when the loader is reset.
			activity.adapter.changeCursor(null);
		}

		static class MemberQueryLoader extends JeCursorLoader {

			final MemberLoaderCallbacks callbacks;
			final String sqlString;

			@Override
			protected Cursor loadCursor() {
				// Runs the prebuilt SQL with no bind arguments, because the room jid is already
				// quoted into the string.
				return UserDataProvider.getHelperInstance(callbacks.activity)
						.getDatabase().rawQuery(sqlString, null);
			}

			MemberQueryLoader(MemberLoaderCallbacks owner,
					Context context, String s) {
				super(context);
				callbacks = owner;
				sqlString = s;
			}
		}
	}

	static class MemberActionConfirm extends MaterialDialog.ButtonCallback {

		final ChatRoomCheckAllActivity activity;
		final String role;
		final String memberJid;

		@Override
		public void onNegative(MaterialDialog materialdialog) {
			// Only defers to the base callback; the dialog closes and no task runs.
			super.onNegative(materialdialog);
		}

		@Override
		public void onPositive(MaterialDialog materialdialog) {
			super.onPositive(materialdialog);
			// Both "delete_member" and "add_member" start a ChatRoomMemberTask with the
			// delete_member action and a delete-member progress text. "transfer_admin" starts one
			// with the modifying-right text. Any other role does nothing.
			if (role.equals("delete_member")
					|| role.equals("add_member")) {
				new ChatRoomMemberTask(activity,
						activity.getResources()
								.getString(
										R.string.delete_member),
						memberJid).execute(new String[] { "delete_member" });
			} else if (role.equals("transfer_admin")) {
				(new ChatRoomMemberTask(activity, activity
						.getResources().getString(
								R.string.modifying_right),
						memberJid)).execute(new String[] { "transfer_admin" });
			}
		}

		MemberActionConfirm(ChatRoomCheckAllActivity chatroomcheckallactivity,
				String memberRole, String jid) {
			super();
			activity = chatroomcheckallactivity;
			role = memberRole;
			memberJid = jid;
		}
	}
}
