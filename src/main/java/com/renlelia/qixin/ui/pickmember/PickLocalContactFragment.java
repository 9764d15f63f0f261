/*
 * Local-contact picking tab of PickMemberActivity. onActivityCreated registers this fragment as
 * the activity's callback, fetches the contact manager, builds the list, then starts two
 * background tasks: a sync of the local contact store and a read of it whose result replaces
 * localContacts and rebinds the rows. Each row's check state is read from the contact manager's
 * pick list during binding; a user press on a row or its check box goes through
 * updatePickedContact, which changes the pick list and then tells the host listener. maxReached,
 * set by onAllChecked, blocks new checks until it is cleared.
 */
package com.renlelia.qixin.ui.pickmember;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's local contacts (mobile numbers only) as checkable rows. A contact is picked
 * under its jid when it has one, otherwise under its contact id, with its number as the phone.
 */
public class PickLocalContactFragment extends Fragment implements PickSelectionListener {

    protected ICoreService coreService;
    protected IContactManager contactManager;

    /**
     * The host activity, cast in onAttach; updatePickedContact reports to it after each successful
     * pick-list change.
     */
    PickSelectionListener listener;

    private ListView listView;

    LocalContactAdapter adapter;

    /**
     * Rows shown by the adapter; it starts empty, so the list is blank until the load task
     * finishes, and is then replaced as a whole.
     */
    List<LocalContact> localContacts = new ArrayList<LocalContact>();

    /**
     * Set by onAllChecked. While true, unchecked rows cannot be checked.
     */
    boolean maxReached = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PickSelectionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name in the message, so a host without the interface
            // fails at attach time.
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
        try {
            coreService = ((PickMemberActivity) getActivity()).getCoreService();
            // On a RemoteException contactManager stays null; rows then bind unchecked and
            // updatePickedContact takes its failure path.
            contactManager = coreService.getContactManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The view is there by now, because onCreateView has already returned the inflated frame.
        listView = (ListView) getView().findViewById(R.id.listView);
        adapter = new LocalContactAdapter();
        listView.setAdapter(adapter);
        // Touching the list hides the soft keyboard; returning false lets the list still scroll
        // and take clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChatHelper.hideSoftInputForActivity(getActivity());
                return false;
            }
        });

        // Both tasks run on the serial executor, so the store is refreshed (when the preference
        // asks for it) before it is read.
        new SyncContactsTask(this).execute();
        // Reads the store off the main thread; onPostExecute then runs on the main thread, where
        // the list can be touched.
        new AsyncTask<Void, Void, List<LocalContact>>() {
            @Override
            protected List<LocalContact> doInBackground(Void... params) {
                return LocalContactStore.getInstance(getActivity()).getLocalContacts();
            }

            @Override
            protected void onPostExecute(List<LocalContact> result) {
                // A null result is allowed: getCount reports 0 for it.
                localContacts = result;
                // The adapter is null if the view was destroyed while the read ran, so a late
                // result only updates the field.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        // With the adapter null, late task results and listener callbacks skip rebinding.
        adapter = null;
        super.onDestroyView();
    }

    /**
     * The key a local contact is picked under: its jid, or its contact id when not registered.
     */
    static String pickKey(LocalContact contact) {
        // TextUtils.isEmpty covers both a null and an empty jid, so for example a contact with no
        // jid and contact id "123" is picked under "123".
        return TextUtils.isEmpty(contact.getJid()) ? contact.getConcactId() : contact.getJid();
    }

    /**
     * Adds the contact to the pick list under its pick key with its phone number, or removes it,
     * then tells the host listener. Any failure leaves the listener untold and rebinds the rows
     * instead.
     */
    final void updatePickedContact(LocalContact contact, boolean isChecked) {
        String key = pickKey(contact);
        try {
            // A missing contact manager is treated like a remote failure, so it takes the same
            // rebind path.
            if (contactManager == null) {
                throw new RemoteException();
            }
            if (isChecked) {
                contactManager.getPickList().addPickedContact(
                        new PickContact(key, contact.getPhoneNum(), 1, true));
            } else {
                contactManager.getPickList().removeEditablePickedContact(key);
            }
            // Runs only when the pick-list call did not throw, so the host sees only changes that
            // took effect.
            listener.onContactChecked(key, isChecked);
            listener.refreshSelection();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Rebind the rows so the check boxes show the pick list as it is.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds one row per entry in localContacts and reads each row's check state from the contact
     * manager's pick list during binding.
     */
    class LocalContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against the null result the load task may set.
            return localContacts == null ? 0 : localContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return localContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LocalContactHolder holder;
            // Row views are recycled: a new view is inflated and gets a holder only the first
            // time, and a recycled view reuses the holder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.org_contact_list_item, null);
                holder = new LocalContactHolder(PickLocalContactFragment.this);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.title);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar_view);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_check);
                // The check box of the shared row layout is made visible for picking.
                holder.checkBox.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (LocalContactHolder) convertView.getTag();
            }

            final LocalContact contact = localContacts.get(position);
            // Holds the pick key, which is the contact id when the contact has no jid.
            holder.jid = pickKey(contact);
            holder.nameView.setText(contact.getName());
            holder.subtitleView.setText(contact.getPhoneNum());
            Drawable drawable = AvatarUtils.getAvatarDrawable(getActivity(), holder.jid, contact.getName());
            holder.avatarView.setImageDrawable(drawable);

            // The old listener is removed first, so setting this row's state does not fire it.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Reset on every bind, because a recycled row may still show the locked checked_p
            // drawable.
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_bg);
            PickContact picked = null;
            try {
                if (contactManager != null) {
                    // With no contact manager or a remote failure, picked stays null and the row
                    // binds unchecked.
                    picked = contactManager.getPickList().getContactByJid(holder.jid);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (picked != null) {
                holder.checkBox.setChecked(true);
                // A contact that is not editable stays checked and locked.
                holder.checkBox.setClickable(picked.isEditable());
                if (!picked.isEditable()) {
                    holder.checkBox.setButtonDrawable(R.drawable.checked_p);
                }
            } else {
                holder.checkBox.setChecked(false);
                // When the maximum is reached, an unchecked box cannot be pressed directly; the
                // row click below shows a message instead.
                holder.checkBox.setClickable(!maxReached);
            }

            if (picked != null && !picked.isEditable()) {
                // A locked row gets no click handler at all, so tapping it does nothing.
                convertView.setClickable(false);
                convertView.setOnClickListener(null);
            } else {
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding past the maximum shows a message instead; unchecking is allowed.
                        if (maxReached && !holder.checkBox.isChecked()) {
                            CommonDialogs.showMessage(getActivity(), getResources().getString(R.string.exceeded_max_menber));
                        } else if (holder.checkBox.isClickable()) {
                            // The press flag is what the checked-change listener below tests, so a
                            // toggle started by a row click still counts as a user action.
                            // Example: with maxReached true, tapping a checked editable row
                            // unchecks it and calls updatePickedContact(contact, false), while
                            // tapping an unchecked row only shows the message.
                            holder.checkBox.setPressed(true);
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        }
                    }
                });
            }

            // Attached only after the row's state is set, so setChecked during binding never
            // reaches the pick list.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user presses change the pick list.
                    if (holder.checkBox.isPressed()) {
                        // The listener is told only when the pick list was changed.
                        updatePickedContact(contact, isChecked);
                    }
                }
            });
            // Returns the new or recycled view, now bound to this contact.
            return convertView;
        }
    }

    @Override
    public boolean isSelectable(int pos) {
        // Returns false for every position.
        return false;
    }

    @Override
    public void onDataLoaded() {
        if (adapter != null) {
            // Rebinding re-reads each row's pick state from the pick list.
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
        // Rebinding applies the new limit: unchecked rows become unclickable, or clickable again.
        this.maxReached = maxReached;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
