/*
 * Builds invite-screen rows from a list of vcards, each showing name, number, a registered icon
 * and an add button. The activity's search text is highlighted in the name, or in the number when
 * it matches the activity's phoneNumberRegex. Button state follows whether the vcard's jid is in
 * VcardStore, and a tap replaces the activity's numberList and persons with this contact's number
 * before starting LoadContactsTask.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;

import android.os.RemoteException;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter {

    private Activity hostActivity;
    private List<Vcard> vcards;
    /**
     * Supplies the search text and phone regex and owns the lists that a button tap overwrites.
     */
    final InviteFriendActivity inviteActivity;

    /**
     * Used only to check the XMPP connection when a button is tapped.
     */
    ICoreService coreService;

    public ContactListAdapter(InviteFriendActivity inviteActivity, Activity activity, List<Vcard> vcards,
            ICoreService coreService) {
        this.inviteActivity = inviteActivity;
        this.hostActivity = activity;
        this.vcards = vcards;
        this.coreService = coreService;
    }

    public int getCount() {
        return vcards.size();
    }

    public Object getItem(int position) {
        return vcards.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;
        LayoutInflater inflator = hostActivity.getLayoutInflater();

        // New rows are inflated and their views cached in a ContactViewHolder tag; recycled rows
        // reuse that holder, so every view below is reset for each position.
        if (convertView == null) {
            holder = new ContactViewHolder(this);
            convertView = inflator.inflate(R.layout.invite_localcontact_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.localcontact_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.localcontact_num);
            holder.addButton = (Button) convertView.findViewById(R.id.localcontact_add_btn);
            holder.registeredIcon = (ImageView) convertView.findViewById(R.id.dyqx_img);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final Vcard vcard = vcards.get(position);
        // All spaces are removed, so typing "138 00" searches for "13800"; an empty result skips
        // highlighting.
        String regex = inviteActivity.addNumberText.getText().toString().trim().replace(" ", "");
        if (regex.length() == 0) {
            holder.nameView.setText(vcard.getNickName());
            holder.numberView.setText(vcard.getWorkCell().getPhoneNum());
        } else if (!regex.replace(" ", "").matches(inviteActivity.phoneNumberRegex)) {
            holder.nameView.setText(Html.fromHtml(vcard.getNickName().replaceFirst("(?i)" + Pattern.quote(regex),
                    Matcher.quoteReplacement("<font color='#E00000'>" + regex + "</font>"))));
            holder.numberView.setText(vcard.getWorkCell().getPhoneNum());
        } else {
            holder.nameView.setText(vcard.getNickName());
            holder.numberView.setText(Html.fromHtml(vcard.getWorkCell().getPhoneNum().replaceFirst("(?i)" + Pattern.quote(regex),
                    Matcher.quoteReplacement("<font color='#E00000'>" + regex + "</font>"))));
        }

        // Only a value of 1 counts as registered; any other value hides the icon.
        boolean isRegistered = vcard.getRegistered() == 1 ? true : false;
        holder.registeredIcon.setVisibility(isRegistered ? View.VISIBLE : View.GONE);
        boolean hasAddInVcardStore = VcardStore.getInstance(hostActivity).hasVcard(vcard.getJid());

        // Contacts not yet stored get an enabled green button, labelled add when registered and
        // invite otherwise; stored ones get a disabled added label.
        if (!hasAddInVcardStore) {

            if (isRegistered) {
                holder.addButton.setText(hostActivity.getResources().getString(R.string.conf_pick_add_members));
            } else {
                holder.addButton.setText(hostActivity.getResources().getString(R.string.friend_invite));
            }

            holder.addButton.setEnabled(true);
            holder.addButton.setTextColor(hostActivity.getResources().getColor(R.color.white_transparent_all));
            holder.addButton.setBackgroundResource(R.drawable.button_bottle_green);

        } else {
            holder.addButton.setText(hostActivity.getResources().getString(R.string.conf_pick_added_members));
            holder.addButton.setEnabled(false);
            holder.addButton.setTextColor(hostActivity.getResources().getColor(R.color.edit_hint_color));
            holder.addButton.setBackgroundResource(R.drawable.transparent_drawable);
        }

        // A fresh listener on each bind keeps a recycled button tied to the vcard at this
        // position.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without a connection only a toast is shown; if the check itself throws, the
                    // tap goes on as if connected.
                    if (!coreService.getXmppConnection().isConnected()) {
                        Toast.makeText(inviteActivity, inviteActivity.getResources().getString(R.string.network_wrong),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Both shared lists are cleared first so the task looks up only this contact;
                // persons gets a single entry with an empty name.
                inviteActivity.numberList.clear();
                inviteActivity.numberList.add(vcard.getWorkCell().getPhoneNum());
                inviteActivity.showingLocalContacts = false;
                inviteActivity.persons.clear();
                inviteActivity.persons.add(new ContactPerson("",vcard.getWorkCell().getPhoneNum()));
                new LoadContactsTask(inviteActivity)
                        .execute(inviteActivity.persons);
            }
        });
        return convertView;
    }

    public void setVcards(List<Vcard> vcards) {
    }
}
