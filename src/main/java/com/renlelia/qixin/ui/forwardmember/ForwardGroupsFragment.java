/*
 * Shows the user's group chat rooms in a RecyclerView and forwards to the one tapped. A loader on
 * the host activity's support loader manager queries the chat rooms provider, and its callbacks
 * swap each result cursor into the RoomAdapter. onActivityCreated stores the host as context
 * first, because loadData, setupContent and the loader all read it. The host must be
 * ForwardMemberActivity. The loader is destroyed when the view goes away.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.ChatRoomsContract;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.adapter.RoomAdapter;
import com.renlelia.qixin.utils.ItemClickSupport;
import com.renlelia.qixin.utils.OnItemClickListener;
import com.renlelia.xyjt.R;

public class ForwardGroupsFragment extends JeFragment {
    private static final String TAG = ForwardGroupsFragment.class.getSimpleName();

    /**
     * existRoom is the room's jid when that jid also appears in topContacts, and NULL otherwise;
     * the selection below relies on it.
     */
    static final String[] projection = new String[]{"_id",
            "jid", "subject",
            "description", "avatar_url",
            "(select avatars.avatarid from avatars where avatars.jid=chatRooms.jid) as avatar_id",
            "(select topContacts.jid from topContacts where topContacts.jid=chatRooms.jid) as existRoom",

    };

    Context context;

    ICoreService coreService;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    RoomAdapter adapter;
    private LoaderManager.LoaderCallbacks<Cursor> roomLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] selectionArgs = null;
            try {
                // The first argument is the user's bare XMPP address, compared against admin; the
                // second, an empty string, is compared against existRoom.
                selectionArgs = new String[]{coreService.getXmppConnection().getBareXmppUser(), ""};
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A room passes if the user is its admin or it has a topContacts entry with a
            // non-empty jid. For a room with no entry, existRoom is NULL, and NULL != '' is not
            // true in SQLite, so that half of the condition fails.
            String where = "(admin =? or (existRoom!=?))";
            return new CursorLoader(context, ChatRoomsContract.CONTENT_URI, projection, where, selectionArgs, "pinyin ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor swaps the new result in; onLoaderReset below passes null so the adapter
            // stops using the old cursor.
            adapter.changeCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.changeCursor(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chatroom, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        loadData();
        setupContent();
        initViews();
    }

    @Override
    protected void loadData() {
        coreService = ((ForwardMemberActivity) context).getCoreService();
    }

    @Override
    protected void setupContent() {
        recyclerView = (RecyclerView) findViewIn(getView(), R.id.room_list_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new RoomAdapter(context, coreService);
        recyclerView.setAdapter(adapter);

        ((ForwardMemberActivity) context).getSupportLoaderManager().initLoader(53652, null, roomLoaderCallbacks);
    }

    @Override
    public void onDestroyView() {
        // The loader belongs to the activity, so it is destroyed before super.onDestroyView to
        // stop it calling into this view's adapter after the view is gone.
        getActivity().getSupportLoaderManager().destroyLoader(53652);
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The adapter must tag each item view with a Cursor. The jid and subject columns
                // read from it become the forward target's id and display name.
                Cursor cursor = (Cursor) view.getTag();
                final String groupId = cursor.getString(cursor.getColumnIndex("jid"));
                final String groupName = cursor.getString(cursor.getColumnIndex("subject"));
                ((ForwardMemberActivity) context).forwardTo(groupId, groupName);
            }
        });
    }

}
