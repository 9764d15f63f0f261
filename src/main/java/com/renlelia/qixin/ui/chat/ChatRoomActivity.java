/*
 * Shows the chat rooms that the signed-in user administers or that are also top contacts, and
 * opens a room's chat when a row is tapped. The plus button in the action bar clears the shared
 * pick list, adds the user to it and opens PickMemberActivity. onCreate binds to the core service.
 * setupContent, onClick, initViews and the loader callbacks all read coreService, so they depend
 * on it having been set first. RoomLoaderCallbacks queries ChatRoomsContract with roomProjection
 * and passes each cursor to RoomAdapter, which also serves as the source of the row cursor that
 * RoomClick reads from each view's tag.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.adapter.RoomAdapter;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ItemClickSupport;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;
import com.renlelia.qixin.utils.OnItemClickListener;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import com.renlelia.qixin.providers.ChatRoomsContract;

public class ChatRoomActivity extends JeActivity implements
		View.OnClickListener {

	private static final String simpleName = ChatRoomActivity.class
			.getSimpleName();

    /**
     * Loader id used by initLoader in setupContent and by destroyLoader in onDestroy; it must not
     * clash with any other loader id in this activity.
     */
    private static final int ROOM_LOADER = 53652;

	// the last column is non-null when the room is also a top contact
	static final String[] roomProjection = new String[] {
		"_id",
		"jid",
		"subject",
		"description",
        "avatar_url",
		"(select topContacts.jid from topContacts where topContacts.jid=chatRooms.jid) as existRoom"
	};

	private final static Intent serviceIntent;
	static {
		serviceIntent = new Intent();
		// An explicit component, so the bind goes to the CoreService in com.renlelia.xyjt without
		// implicit intent resolution.
		serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
				"com.renlelia.qixin.CoreService"));
	}
	private final ServiceConnection serviceConnection = new ChatRoomServiceConnection(
			this);
	
	/**
	 * Holds what bindService returned, so onDestroy unbinds only a connection that was actually
	 * bound; unbinding one that was never bound throws IllegalArgumentException.
	 */
	private boolean bound = false;
	
	/**
	 * Read by setupContent, initViews, onClick and RoomLoaderCallbacks.onCreateLoader, each of
	 * which dereferences it without a null check.
	 */
	ICoreService coreService;
	/**
	 * Cached by initViews; onClick reads the user's jid from it when the plus button is pressed.
	 */
	private IXmppConnection xmppConnection;
	
	RoomAdapter roomAdapter;
	
	private RecyclerView roomListView;
	private LinearLayoutManager layoutManager;
	
	private View actionBarView;
	private TextView titleView;
	private CustomRippleView rightButton;
	private ImageView rightImage;

    /**
     * Keeps a reference to this activity so loader results can be pushed into roomAdapter.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new RoomLoaderCallbacks(this);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init view
		setContentView(R.layout.activity_chatroom);
		// BIND_AUTO_CREATE starts the service if it is not running, so the binding exists for as
		// long as this activity is bound.
		this.bound = bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onDestroy() {
        getLoaderManager().destroyLoader(ROOM_LOADER);
		if (this.bound)
			unbindService(serviceConnection);
		super.onDestroy();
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
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tab_back:
			ChatHelper.hideSoftInputForActivity(this);
			finish();
			break;
        case R.id.tab_right_btn:

            try {
                // parseBareAddress strips the resource, so "user@host/res" becomes "user@host".
                String[] contactList = new String[] { StringUtils.parseBareAddress(xmppConnection.getXmppUser()) };
                // The pick list lives in the service and is shared, so it is emptied before the
                // current user is added as its first entry.
                coreService.getContactManager().getPickList().clearPickList();
                coreService
                        .getContactManager()
                        .getPickList()
                        .addPickedContact(
                                new PickContact(StringUtils.parseBareAddress(xmppConnection
                                        .getXmppUser()), false));
                // The user's own nickname goes to the picker as admin_name, so the room being
                // created shows its creator as admin.
                String admin_name = VcardHelper.getInstance(this).getNickName(contactList[0]);
                Intent intent = new Intent(ChatRoomActivity.this, PickMemberActivity.class);
                intent.putExtra("pick_member_type", 301);
                intent.putExtra("admin_name", admin_name);
                startActivity(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
		}

	}
	
	@Override
	protected void setupContent() {
		roomListView = (RecyclerView) findView(R.id.room_list_view);
		layoutManager = new LinearLayoutManager(this);
		roomListView.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip a relayout of the list itself when the adapter's
        // contents change.
        roomListView.setHasFixedSize(true);
        // The adapter is built with coreService, so this step needs the service to be connected.
        roomAdapter = new RoomAdapter(this, coreService);
		roomListView.setAdapter(roomAdapter);
		roomListView.setItemAnimator(new DefaultItemAnimator());

        // initLoader reuses an existing loader with this id; only when none exists does it call
        // onCreateLoader.
        getSupportLoaderManager().initLoader(ROOM_LOADER, null, loaderCallbacks);
	}

	@Override
	protected void initData() {
		// Row taps go to RoomClick, which opens the chat for that room.
		ItemClickSupport.attachTo(roomListView).setOnItemClickListener(new RoomClick(this));

	}

	@Override
	protected void loadData() {

		ActionBar actionBar = this.getSupportActionBar();
		LayoutInflater inflater = LayoutInflater.from(this);
		actionBarView = inflater.inflate(R.layout.actionbar_layout4, null);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);

		titleView = (TextView) actionBarView.findViewById(R.id.titleText);
		titleView.setTextSize(20);
		titleView.setText(this.getResources().getString(
				R.string.top_contact_chatroom));

		rightButton = (CustomRippleView) actionBarView.findViewById(R.id.tab_right_btn);
		rightImage = (ImageView) actionBarView.findViewById(R.id.tab_right_image);
		rightButton.setVisibility(View.VISIBLE);;
		rightImage.setImageResource(R.drawable.tlb_plus);
		rightButton.setOnClickListener(this);

		View back = actionBarView.findViewById(R.id.tab_back);
		back.setOnClickListener(this);

	}

	@Override
	protected void initViews() {
		try {
			// On a RemoteException, xmppConnection stays unset.
			xmppConnection = coreService.getXmppConnection();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	static class RoomClick implements OnItemClickListener {

		final ChatRoomActivity activity;

		RoomClick(ChatRoomActivity chatroomactivity) {
			super();
			activity = chatroomactivity;
		}

		@Override
		public void onItemClick(RecyclerView recyclerview, View view, int position,
				long l) {
			// The row view's tag must hold a Cursor positioned on this row. Its jid and subject
			// become the chat target and title.
			Cursor cursor = (Cursor) view.getTag();
			String chatRoomJid = cursor.getString(cursor
					.getColumnIndex("jid"));
			String title = cursor.getString(cursor
					.getColumnIndex("subject"));

			ChatHelper.startChatActivity(activity, com.renlelia.qixin.ui.chat.ChatActivity.class,
					chatRoomJid, title, 2);
		}
	}

	/**
	 * Raw LoaderCallbacks, so onLoadFinished receives an Object that has to be cast to Cursor.
	 */
	static class RoomLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		final ChatRoomActivity activity;

		RoomLoaderCallbacks(ChatRoomActivity chatroomactivity) {
			super();
			activity = chatroomactivity;
		}

		@Override
		public void onLoadFinished(Loader loader, Object obj) {
			setCursor(loader, (Cursor) obj);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// Passing null releases the adapter's cursor when the loader's data goes away.
			activity.roomAdapter.changeCursor(null);
		}

		public void setCursor(Loader<Cursor> loader, Cursor cursor) {
			activity.roomAdapter.changeCursor(cursor);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
			// If the service call throws, these placeholder arguments remain and the query still
			// runs with them.
			String selectionArgs[] = { "", "" };
			try {
				selectionArgs = (new String[] {
						activity.coreService.getXmppConnection().getBareXmppUser(),
						"" });
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Rows match when admin equals the user's bare jid or existRoom is non-empty. A room
			// with no topContacts row has a null existRoom, and null != '' is not true in SQLite,
			// so that room is listed only when the user is its admin. Results are sorted by
			// pinyin, ascending.
			return new CursorLoader(activity,
					ChatRoomsContract.CONTENT_URI,
					ChatRoomActivity.roomProjection,
					"(admin =? or (existRoom!=?))", selectionArgs, "pinyin" + " ASC");
		}
	}
}
