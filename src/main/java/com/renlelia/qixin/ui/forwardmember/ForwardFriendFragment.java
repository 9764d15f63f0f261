/*
 * Lists the user's friends in a ListView so one can be picked as a forward target, fed by a
 * CursorLoader over the friends provider. The host must be ForwardMemberActivity, which supplies
 * the core service. onActivityCreated fetches that service, then builds the adapter and starts
 * loader 43653. Each loaded cursor replaces the adapter's cursor until onDestroy destroys the
 * loader.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.FriendsContract;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.adapter.ContactCursorAdapter;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

public class ForwardFriendFragment extends JeFragment implements LoaderManager.LoaderCallbacks
        , View.OnClickListener {
    private static final String TAG = ForwardFriendFragment.class.getSimpleName();

    protected IContactManager contactManager;
    protected ICoreService coreService;
    protected IVcardManager vcardManager;
    protected ContactCursorAdapter adapter;

    /************************************************************************
     * view variables
     ***********************************************************************/

    /**
     * listView contains all contacts
     */
    protected ListView listView;

    /**
     * Each correlated subquery pulls one extra column for the friend's jid from positions, vcards
     * or avatars; a jid with no matching row yields NULL for that column.
     */
    protected String[] projection = {"_id",
            "jid", "status", "sex",
            "(select positions.position from positions where positions.jid=friends.jid) as position",
            "(select vcards.nickname from vcards where vcards.jid=friends.jid) as name",
            "(select vcards.avatar_url from vcards where vcards.jid=friends.jid) as avatar_url",
            "(select avatars.avatarid from avatars where avatars.jid=friends.jid) as avatarid",
            "(select vcards.workCell from vcards where vcards.jid=friends.jid) as workCell"
            ,
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are sorted by the pinyin column with localized collation; no selection is applied,
        // so every friend row is returned.
        return new CursorLoader(getActivity(), FriendsContract.CONTENT_URI, projection, null, null, "pinyin COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type passes data as Object, so it is cast back to the Cursor
        // this loader produces.
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // changeCursor(null) detaches the old cursor so the adapter never reads from one the
        // loader has released.
        adapter.changeCursor(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_contact_frame, null);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: loadData must set coreService before setupContent hands it to the
        // adapter, and the view from onCreateView must already exist for the list lookup.
        loadData();
        setupContent();
        initViews();
    }

    @Override
    protected void loadData() {
        coreService = ((ForwardMemberActivity) getActivity()).getCoreService();
        try {
            contactManager = coreService.getContactManager();
            vcardManager = coreService.getVcardManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupContent() {
        listView = (ListView) findViewIn(getView(), R.id.listView);
        adapter = new ForwardFriendAdapter(this, getActivity(), coreService);

        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks after the keyboard is hidden.
                ChatHelper.hideSoftInputForActivity((Context) getActivity());
                return false;
            }
        });

        getLoaderManager().initLoader(43653, null, this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same id as in setupContent; destroying it here stops the loader from delivering more
        // cursors.
        getLoaderManager().destroyLoader(43653);
    }
}
