/*
 * Friend-picking tab of PickMemberActivity: friends are loaded with a CursorLoader from the
 * friends provider, sorted by pinyin, and shown through PickFriendContactAdapter. onAttach
 * requires the host to be a PickSelectionListener, and onActivityCreated registers this fragment
 * as the activity's callback so the activity can push onDataLoaded and onAllChecked back to it.
 * The order matters: the core service and contact manager are fetched before the list and loader
 * are set up. onDestroyView destroys the loader and then drops the adapter, and every callback
 * checks the adapter for null, so events that arrive after the view is gone do nothing.
 */
package com.renlelia.qixin.ui.pickmember;

import android.app.Activity;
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
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

/**
 * Lists the user's friends as checkable rows. Checking a row adds the friend to the contact
 * manager's pick list; PickFriendContactAdapter does the row work.
 */
public class PickFriendContactFragment extends JeFragment implements PickSelectionListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id for this fragment's LoaderManager; setupList starts the loader under it and
     * onDestroyView destroys it.
     */
    private static final int LOADER_ID = 43654;

    protected ICoreService coreService;
    protected IContactManager contactManager;

    /**
     * The host activity, cast in onAttach; it stays null until the fragment is attached.
     */
    PickSelectionListener listener;

    PickFriendContactAdapter adapter;

    private ListView listView;

    /**
     * Set by onAllChecked. While true, unchecked rows cannot be checked.
     */
    boolean maxMemberReached = false;

    /**
     * Same columns as the forward friend list: the adapter's base class reads name, jid,
     * workCell, position and avatar_url.
     */
    static final String[] PROJECTION = {"_id",
            "jid", "status", "sex",
            "(select positions.position from positions where positions.jid=friends.jid) as position",
            "(select vcards.nickname from vcards where vcards.jid=friends.jid) as name",
            "(select vcards.avatar_url from vcards where vcards.jid=friends.jid) as avatar_url",
            "(select avatars.avatarid from avatars where avatars.jid=friends.jid) as avatarid",
            "(select vcards.workCell from vcards where vcards.jid=friends.jid) as workCell"
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Checkbox changes are forwarded to the host activity.
            listener = (PickSelectionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name in the message, so a host without the interface
            // fails at attach time rather than on first use.
            throw new ClassCastException(activity.toString()
                    + " must implement PickMemberListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_contact_frame, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PickMemberActivity) getActivity()).setCallback(this);
        // Services first: the adapter reads contactManager for every row.
        bindServices();
        setupList();
    }

    @Override
    protected void bindServices() {
        try {
            coreService = ((PickMemberActivity) getActivity()).getCoreService();
            // On a RemoteException only the stack trace is printed, contactManager stays null and
            // setupList still runs.
            contactManager = coreService.getContactManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupList() {
        listView = (ListView) findView(getView(), R.id.listView);
        // The adapter gets this fragment, so it can read maxMemberReached and contactManager, and
        // the core service.
        adapter = new PickFriendContactAdapter(this, getActivity(), coreService);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChatHelper.hideSoftInputForActivity(getActivity());
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks after the keyboard is hidden.
                return false;
            }
        });
        // Reuses an existing loader with this id or creates one through onCreateLoader; the cursor
        // then arrives in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the adapter is dropped, so onLoaderReset still finds it.
        getLoaderManager().destroyLoader(LOADER_ID);
        // With the adapter null, later loader callbacks and onDataLoaded and onAllChecked do
        // nothing.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every friend row is queried, with no selection, and sorted by pinyin using localized
        // collation.
        return new CursorLoader(getActivity(), FriendsContract.CONTENT_URI, PROJECTION,
                null, null, "pinyin COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is null once the view is destroyed, so a late result is ignored.
        if (adapter != null) {
            adapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // The adapter drops its cursor because the loader is about to close it.
            adapter.changeCursor(null);
        }
    }

    @Override
    public boolean isSelectable(int pos) {
        // Returns false for every position.
        return false;
    }

    @Override
    public void onDataLoaded() {
        // Rebinding re-reads each row's pick state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListUpdated() {
    }

    @Override
    public void onContactChecked(String jid, boolean checked) {
    }

    @Override
    public void refreshSelection() {
    }

    @Override
    public void onAllChecked(boolean maxReached) {
        // Rebinding reapplies the clickable rule for unchecked rows.
        this.maxMemberReached = maxReached;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
