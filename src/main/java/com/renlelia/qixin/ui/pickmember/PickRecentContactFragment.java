/*
 * Member-picker tab listing recent one-to-one sessions, each with a checkbox tied to the shared
 * pick list. When the activity is created, the fragment registers itself as the activity's
 * callback, takes the core service and contact manager from PickMemberActivity, and starts a
 * loader. The loader queries sessions, using subqueries for contact, friend and vcard data. The
 * nested ContactAdapter binds each row from the cursor and the pick list. Presses on a row or its
 * checkbox go through updatePickedContact and then to the activity's PickSelectionListener. As a
 * PickSelectionListener itself, the fragment redraws the list on onDataLoaded and onAllChecked,
 * and uses maxReached to block new picks.
 */
package com.renlelia.qixin.ui.pickmember;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.Sessions;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class PickRecentContactFragment extends JeFragment implements PickSelectionListener{

    protected ICoreService coreService;
    protected IContactManager contactManager;

    private ListView listView;
    protected String TAG = PickRecentContactFragment.class.getSimpleName();
    ContactAdapter adapter;

    /**
     * The host activity, assigned in onAttach.
     */
    PickSelectionListener listener;

    /**
     * Updated by onAllChecked; while true, rows that are not yet picked cannot be checked.
     */
    boolean maxReached = false;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new myLoaderCallbacks();

    public class myLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        protected myLoaderCallbacks() {
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
            // CursorAdapter.changeCursor closes the previous cursor when it swaps in the new one.
            adapter.changeCursor(data);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader is reset, so the old data is no longer
            // referenced.
            adapter.changeCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri baseUri = Sessions.CONTENT_URI;
            // Appends a limit query parameter of 0,20 to the sessions URI, in SQL offset,count
            // form; the provider decides how it is applied.
            Uri cUri = baseUri.buildUpon().appendQueryParameter("limit", "0,20").build();
            // The selection drops participants containing conference or jepublic, the two system
            // participants, and sessions with an empty last message. It keeps a row only if the
            // participant is found in contacts or friends. A subquery with no match yields NULL,
            // and NULL != '' is not true in SQL, so a participant in neither table is excluded.
            // Rows come newest first.
            return new CursorLoader(getActivity(), cUri, PROJECTION,
                    "participant not like ? "
                            + "and participant not like ? "
                            + "and participant != ? "
                            + "and participant != ? "
                            + " and lastmessage != ? and ( existContact !=? or  existFriend !=?)",
                    new String[] { "%conference%","%jepublic%","system_message","verfication_message","","","" },
                    "timestamp DESC");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_contact_frame, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PickMemberActivity)getActivity()).setCallback(PickRecentContactFragment.this);
        // bindServices must run before setupList, because bindView reads the pick list through
        // contactManager.
        bindServices();
        setupList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement PickSelectionListener; otherwise the cast failure is
            // rethrown with a clearer message.
            listener = (PickSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PickMemberListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Uses the same loader id as setupList. Setting adapter to null makes onDataLoaded and
        // onAllChecked skip the redraw once the view is gone.
        getLoaderManager().destroyLoader(100098);
        adapter=null;
        super.onDestroyView();
    }

    @Override
    protected void bindServices() {
        try {
            coreService = ((PickMemberActivity) getActivity()).getCoreService();
            // If this remote call throws, contactManager stays null.
            contactManager = coreService.getContactManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void setupList() {
        listView = (ListView) findView(getView(), R.id.listView);
        adapter = new ContactAdapter(getActivity(), coreService);
        listView.setAdapter(adapter);
        // initLoader reuses an existing loader with this id, so its cursor is delivered again
        // instead of the query being rerun.
        getLoaderManager().initLoader(100098, null, loaderCallbacks);
    }

    @Override
    protected void refreshData() {

    }

    public class ContactAdapter extends CursorAdapter {

        public ContactAdapter(Context context, ICoreService coreService) {
            // The coreService argument is not used. The adapter starts without a cursor, flags 0
            // turn off auto-requery, and the loader supplies the data.
            super(context, (Cursor) null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.org_contact_list_item,
                    null);
            PickRecentViewHolder tag = new PickRecentViewHolder(PickRecentContactFragment.this);
            tag.nameText = (TextView) findView(convertView, R.id.name);
            tag.avatar = (CircleImageView) findView(convertView, R.id.avatar_view);
            tag.checkBox = (CheckBox) findView(convertView, R.id.friend_check);

            // Same cast and centring as the friend list, because this layout also has a title line
            // that is not filled here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tag.nameText.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            tag.nameText.setLayoutParams(params);

            tag.checkBox.setVisibility(View.VISIBLE);
            convertView.setTag(tag);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final PickRecentViewHolder tag = (PickRecentViewHolder) view.getTag();

            String userid = cursor.getString(cursor.getColumnIndex("participant"));
            String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            tag.jid = userid;
            // The name column is the vcard nickname; when it is empty, the vcard work cell is
            // shown instead.
            String workCell=cursor.getString(cursor.getColumnIndex("name"));
            if (TextUtils.isEmpty(workCell)) {
                workCell=cursor.getString(cursor.getColumnIndex("workCell"));
            }
            tag.nameText.setText(workCell);
            // A placeholder is built from the jid and the shown name, then Glide loads avatarUrl
            // with that placeholder.
            Drawable drawable = AvatarUtils.getAvatarDrawable(mContext, tag.jid, tag.nameText.getText().toString());
            GlideImageLoader.loadImage(mContext, tag.avatar, drawable, avatarUrl);

            final String participant = userid;
            try {
                PickContact contact = contactManager.getPickList().getContactByJid(userid);
                // Every checkbox property is reset first, because a recycled view may still hold
                // the previous row's state.
                tag.checkBox.setVisibility(View.VISIBLE);
                tag.checkBox.setButtonDrawable(R.drawable.checkbox_bg);
                tag.checkBox.setEnabled(true);
                tag.checkBox.setClickable(true);
                if (null!=contact) {
                    JeLog.i(TAG, contact.toString());
                    tag.checkBox.setChecked(true);

                    // A contact that is not editable stays checked and locked
                    if (!contact.isEditable()) {
                        tag.checkBox.setEnabled(false);
                        tag.checkBox.setButtonDrawable(R.drawable.checked_p);
                    }
                } else {
                    tag.checkBox.setChecked(false);
                    // With maxReached true, an unpicked box is not clickable; a tap on the row
                    // shows the limit message.
                    tag.checkBox.setClickable(!maxReached);
                }

                if (null!=contact && !contact.isEditable()) {
                    view.setClickable(false);
                    view.setOnClickListener(null);
                } else {
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Example: the limit is reached and this row is unchecked, so only the
                            // message appears. Unchecking an already picked row is still allowed.
                            if (maxReached && !tag.checkBox.isChecked()) {
                                CommonDialogs.showMessage(getActivity(), PickRecentContactFragment.this.getResources().getString(R.string.exceeded_max_menber));
                            } else if (tag.checkBox.isClickable()) {
                                // Pressed state around setChecked marks the change as user-made
                                // for the listener below.
                                tag.checkBox.setPressed(true);
                                if (tag.checkBox.isChecked()) {
                                    tag.checkBox.setChecked(false);
                                } else {
                                    tag.checkBox.setChecked(true);
                                }
                                tag.checkBox.setPressed(false);
                            }
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Attached after the checked state is restored. The pressed check ignores the
            // setChecked calls made while binding, including those reaching a recycled view's old
            // listener.
            tag.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only react to presses, not to setChecked calls made while binding.
                    if (tag.checkBox.isPressed()) {
                        updatePickedContact(participant, isChecked);
                        listener.onContactChecked(participant, isChecked);
                        listener.refreshSelection();
                    }
                }
            });
        }
    }

    @Override
    public boolean isSelectable(int pos) {
        // No position in this list is reported as selectable.
        return false;
    }

    @Override
    public void onDataLoaded() {
        // adapter is null after onDestroyView, so a late callback does nothing.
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
        this.maxReached = maxReached;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each correlated subquery returns NULL when the participant has no row in that table.
     * existContact and existFriend feed the selection filter; avatar_url, name and workCell are
     * read in bindView.
     */
    static final String[] PROJECTION = new String[] {
            "_id",
            "participant_name",
            "lastmessage",
            "participant",
            "timestamp",
            "(select contacts.jid from contacts where contacts.jid=sessions.participant) as existContact",
            "(select friends.jid from friends where friends.jid=sessions.participant) as existFriend",
            "(select vcards.avatar_url from vcards where vcards.jid=sessions.participant) as avatar_url",
            "(select vcards.nickname from vcards where vcards.jid=sessions.participant) as name",
            "(select vcards.workCell from vcards where vcards.jid=sessions.participant) as workCell"
    };

    /**
     * Synchronized on the fragment. A check adds the jid with its vcard work cell wrapped in a
     * PhoneNum; an uncheck removes the jid. A failed remote call is only printed, so the pick list
     * may not change.
     */
    public synchronized void updatePickedContact(String jid, boolean isChecked) {
        try {
            if (isChecked) {
                VcardHelper vcardHelper = VcardHelper.getInstance(getActivity());
                String workCell = vcardHelper.getWorkCell(jid);
                PhoneNum phoneNum = new PhoneNum(workCell, 1);
                contactManager.getPickList().addPickedContact(
                        new PickContact(jid, phoneNum, true));
            } else {
                contactManager.getPickList().removePickedContact(jid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
