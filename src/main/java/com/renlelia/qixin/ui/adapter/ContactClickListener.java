/*
 * Click handler for one contact row. It keeps the row's view, jid and display name, and on click
 * passes the jid and name to the screen that hosts the row.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.ui.ForwardMemberActivity;

class ContactClickListener implements View.OnClickListener {

    final ContactListAdapter adapter;
    final View view;
    final String jid;
    final String name;

    ContactClickListener(ContactListAdapter adapter, View view, String jid, String name) {

        this.adapter = adapter;
        this.view = view;
        this.jid = jid;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        // The row view must have been inflated with a ForwardMemberActivity context, otherwise
        // this cast throws ClassCastException.
        ForwardMemberActivity activity = (ForwardMemberActivity) view.getContext();
        activity.forwardTo(jid, name);
    }
}
