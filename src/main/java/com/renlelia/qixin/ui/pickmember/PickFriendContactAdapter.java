/*
 * Cursor adapter for the friend list of the member picker, in which each row's checkbox mirrors
 * the shared pick list held by the fragment's contact manager. newView inflates the contact row
 * layout, hides the title, centres the name vertically and stores a ContactViewHolder as the
 * view's tag. bindView lets the base class fill the row, then looks up the row's jid in the pick
 * list to set the checked state, clickability and drawable. A tap on the row toggles the checkbox
 * while it is marked pressed. The checkbox listener acts only on pressed changes, adding the
 * contact to or removing it from the pick list and notifying the fragment's listener. The
 * fragment's maxMemberReached flag blocks new picks.
 */
package com.renlelia.qixin.ui.pickmember;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.ContactCursorAdapter;
import com.renlelia.qixin.ui.adapter.ContactViewHolder;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

public class PickFriendContactAdapter extends ContactCursorAdapter {

    final PickFriendContactFragment fragment;

    public PickFriendContactAdapter(PickFriendContactFragment fragment, Context context, ICoreService coreService) {
        super(context, coreService);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.org_contact_list_item, null);
        ContactViewHolder holder = new ContactViewHolder(this);
        holder.nameView = (TextView)fragment.findView(view, R.id.name);
        // The cast assumes the name view sits in a RelativeLayout; centring it vertically takes up
        // the space of the title hidden below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.nameView.setLayoutParams(params);
        holder.titleView = (TextView) fragment.findView(view, R.id.title);
        holder.avatarView = (CircleImageView) fragment.findView(view, R.id.avatar_view);
        holder.checkBox = (CheckBox)fragment.findView(view, R.id.friend_check);
        holder.titleView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        final ContactViewHolder tag = (ContactViewHolder)view.getTag();

        // The cursor must expose a jid column; this jid is the key for every pick-list lookup and
        // update in this row.
        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        tag.key = jid;
        tag.checkBox.setVisibility(View.VISIBLE);
        tag.checkBox.setButtonDrawable(R.drawable.checkbox_bg);

        try {
            PickContact contact = fragment.contactManager.getPickList().getContactByJid(jid);

            // A non-null contact means the jid is already picked.
            if(contact != null){
                tag.checkBox.setChecked(true);
                // A contact that is not editable stays checked and locked
                if(contact.isEditable()){
                    tag.checkBox.setClickable(true);
                    tag.checkBox.setButtonDrawable(R.drawable.checkbox_bg);
                }else{
                    tag.checkBox.setClickable(false);
                    tag.checkBox.setButtonDrawable(R.drawable.checked_p);
                }
            }else{
                tag.checkBox.setChecked(false);
                // Once the limit is reached, an unpicked row's checkbox can no longer be clicked
                // directly; a tap on the row shows a message instead.
                tag.checkBox.setClickable(fragment.maxMemberReached ? false: true);
                tag.checkBox.setButtonDrawable(R.drawable.checkbox_bg);
            }

            // A locked pick gets no row click listener, so neither the row nor the checkbox can
            // toggle it.
            if(null!=contact && !contact.isEditable()){
                view.setClickable(false);
                view.setOnClickListener(null);
            }else {
                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: the limit is reached and this box is unchecked, so only the
                        // message is shown. A checked box can still be unchecked, which frees a
                        // slot.
                        if (fragment.maxMemberReached && !tag.checkBox.isChecked()) {
                            CommonDialogs.showMessage(fragment.getActivity(), fragment.getResources().getString(R.string.exceeded_max_menber));
                        } else if (tag.checkBox.isClickable()) {
                            // Marking the box pressed around setChecked lets the checked-change
                            // listener treat this as a user action.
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
        }

        // Set only after the checked state is restored. A recycled view still carries the previous
        // row's listener during that restore, and the pressed guard keeps that listener from
        // acting.
        tag.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to presses, not to setChecked calls made while binding.
                if (tag.checkBox.isPressed()) {
                    try {
                        if (isChecked) {
                            VcardHelper vcardHelper = VcardHelper.getInstance(fragment.getActivity());
                            String workCell = vcardHelper.getWorkCell(jid);
                            fragment.contactManager.getPickList().addPickedContact(
                                    new PickContact(jid, workCell, 1, true));
                        } else {
                            fragment.contactManager.getPickList().removePickedContact(jid);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // The activity's listener is told about the change and asked to refresh the
                    // selection display.
                    fragment.listener.onContactChecked(jid, isChecked);
                    fragment.listener.refreshSelection();
                }
            }
        });
    }
}
