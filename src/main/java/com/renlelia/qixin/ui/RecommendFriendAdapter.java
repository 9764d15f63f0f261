/*
 * Lists local contacts with a name, a number and a checkbox, and keeps each row's checked state in
 * a list parallel to the contacts. Views are recycled through RecommendFriendViewHolder. Each bind
 * installs listeners that write the tick into checked and the phone number into the activity's
 * inviteNumbers.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlelia.qixin.service.LocalContact;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendAdapter extends BaseAdapter {

    /**
     * One entry per contact, all false at construction; its indexes match those of contacts.
     */
    List<Boolean> checked;
    final RecommendFriendActivity activity;
    private Activity context;
    private List<LocalContact> contacts;

    public RecommendFriendAdapter(final RecommendFriendActivity activity,
                                  Activity context, List contact) {
        super();
        this.activity = activity;
        this.context = context;
        contacts = contact;

        checked = new ArrayList<Boolean>();
        for (int i = 0; i < contacts.size(); i++) {
            checked.add(false);
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = context.getLayoutInflater();
        RecommendFriendViewHolder viewHolder;
        // A new row is inflated only when no view is offered for reuse; otherwise the cached
        // holder supplies the child views without findViewById.
        if (convertView == null) {
            viewHolder = new RecommendFriendViewHolder(this);
            convertView = layoutInflater.inflate(
                    R.layout.recommend_friend_list_item, null);

            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.localcontact_name);
            viewHolder.numberText = (TextView) convertView
                    .findViewById(R.id.localcontact_num);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.friend_checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendFriendViewHolder) convertView.getTag();
        }
        LocalContact localContact = contacts.get(position);

        viewHolder.nameText.setText(localContact.getName());
        viewHolder.numberText.setText(localContact.getPhoneNum());
        // The stored tick is restored before the new listeners are set, so on a reused view this
        // change fires the previous row's ItemCheckedChangeListener. Its isPressed check keeps
        // that from changing inviteNumbers.
        viewHolder.checkBox.setChecked(checked.get(position));
        final CheckBox checkBox = viewHolder.checkBox;

        // Replaced on every bind so the listeners always refer to this row's position and contact.
        viewHolder.checkBox.setOnClickListener(new ItemCheckClickListener(this, position));
        viewHolder.checkBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this, checkBox, localContact));
        return convertView;
    }
}
