/*
 * Shows organisation contacts as checkable rows for member picking and writes each user toggle
 * into the pick list of the fragment's contact manager. getView recycles rows through
 * PickOrgViewHolder. It sets name, avatar and checkbox state from whether the contact's JID is
 * already in the pick list, then attaches a row click handler and a checked-change handler. A row
 * click presses the checkbox, toggles it and releases it. The change handler acts only while the
 * box is pressed, so setChecked calls made during binding leave the pick list alone. After a
 * successful change the fragment's select-all state and its selection listener are updated.
 */
package com.renlelia.qixin.ui.pickmember;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.VcardAdapter;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.renlelia.qixin.utils.CommonDialogs;
import android.widget.CompoundButton;
import com.renlelia.qixin.providers.VcardHelper;

class PickOrgContactAdapter extends VcardAdapter {

    final PickOrgContactFragment fragment2;
    /**
     * Rows are bound from this list; setDataSource swaps it but does not itself redraw any rows.
     */
    List<Vcard> vcards2 = new CopyOnWriteArrayList<>();

    public PickOrgContactAdapter(PickOrgContactFragment fragment, LayoutInflater inflater, List datas, Fragment fragment1, ICoreService mCoreService) {
        super(inflater, datas, fragment1, mCoreService);
        fragment2 = fragment;
        vcards2 = datas;
    }

    public void setDataSource(List<Vcard> vcards) {
        // The logged size is that of the list about to be replaced, not the new one.
        Log.d(PickOrgContactFragment.TAG, "setDataSource " + vcards2.size());
        vcards2 = vcards;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        PickOrgViewHolder holder = null;
        Vcard vcard = null;
        try {
            if (itemView != null) {
                holder = (PickOrgViewHolder)itemView.getTag();
            } else {
                holder = new PickOrgViewHolder(this);
                itemView = inflater.inflate(R.layout.conference_adr_section_list_item, null);
                // Each newly inflated row is also kept in the superclass's inflatedViews list.
                inflatedViews.add(itemView);

                holder.nameText = (TextView) fragment2.findView(itemView, R.id.nameText);
                holder.headImage = (CircleImageView) fragment2.findView(itemView, R.id.headImage);
                holder.checkBox = (CheckBox) fragment2.findView(itemView, R.id.checkBox);
                holder.rootView = itemView;
                // This holder tag is overwritten by the vcard each time the row is bound below.
                holder.headImage.setTag(holder);
                holder.phoneList = (RadioGroup) fragment2.findView(itemView, R.id.conf_pick_members_phone_list);

                itemView.setTag(holder);
            }

            vcard = vcards2.get(position);
            // A non-null result means this JID is already in the pick list; it decides the
            // checkbox state and row click handling below.
            PickContact contact = fragment2.contactManager.getPickList().getContactByJid(vcard.getJid());
            holder.checkBox.setClickable(true);
            CheckBox checkbox =  holder.checkBox;

            String listItemText = vcard.getNickName();
            // Falls back to the work cell phone number, or an empty string when there is no work
            // cell.
            if (TextUtils.isEmpty(listItemText)) {
                listItemText = vcard.getWorkCell() == null ? "" : vcard.getWorkCell().getPhoneNum();
            }
            holder.nameText.setText(listItemText);
            holder.jid = vcard.getJid();

            holder.headImage.setTag(vcard);
            // CheckedChange reads this position tag to find the row's vcard in vcards2.
            holder.checkBox.setTag(position);
            holder.phoneList.setTag(position);

            Drawable backDrawable = AvatarUtils.getAvatarDrawable(fragment2.getActivity(), holder.jid, listItemText);
            GlideImageLoader.loadImage(fragment2.getActivity(), holder.headImage, backDrawable, vcard.getAvatarUrl());

            holder.phoneList.setVisibility(View.GONE);

            // Picked contacts show checked; non-editable ones get the locked drawable and ignore
            // taps. Unpicked contacts are tappable only while the fragment's maxReached flag is
            // false.
            if (contact != null) {
                holder.checkBox.setChecked(true);

                if (contact.isEditable()) {
                    holder.checkBox.setClickable(true);
                    holder.checkBox.
                        setButtonDrawable(R.drawable.checkbox_bg);
                } else {
                    holder.checkBox.setClickable(false);
                    holder.checkBox.
                        setButtonDrawable(R.drawable.checked_p);
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setClickable(!fragment2.maxReached);
                holder.checkBox.
                    setButtonDrawable(R.drawable.checkbox_bg);
            }if (contact != null && !contact.isEditable()) {
                // Rows of locked picks get no click handler, so tapping the row does nothing.
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(new RowClick(this, checkbox));
            }
            // The setChecked calls above may fire the listener left from an earlier bind, which
            // ignores them because the box is not pressed; replacing it here ties the box to the
            // vcard now shown.
            holder.checkBox.setOnCheckedChangeListener(new CheckedChange(this, checkbox, vcard));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return itemView;
    }

    /**
     * Lets a tap anywhere on the row toggle its checkbox as if the box itself were tapped.
     */
    static class RowClick implements View.OnClickListener {
        final PickOrgContactAdapter adapter;
        final CheckBox checkBox;

        RowClick(PickOrgContactAdapter adapter, CheckBox checkbox) {
            this.adapter = adapter;
            this.checkBox = checkbox;
        }

        @Override
        public void onClick(View v)
        {
            // Trying to check a new contact once the limit is reached shows the exceeded-members
            // message instead; unchecking is still allowed.
            if ((adapter.fragment2.maxReached) && (!checkBox.isChecked()))
            {
                CommonDialogs.showMessage(adapter.fragment2.getActivity(), adapter.fragment2.getResources().getString(R.string.exceeded_max_menber));
            }
            else if (checkBox.isClickable())
            {
                // Holding the pressed state around setChecked is what makes CheckedChange treat
                // the toggle as a user change.
                checkBox.setPressed(true);
                if (checkBox.isChecked())
                {
                    checkBox.setChecked(false);
                }
                else
                {
                    checkBox.setChecked(true);
                }
                checkBox.setPressed(false);
            }
        }
    }

    /**
     * Keeps the pick list in step with one row's checkbox and rolls the box back if the pick list
     * call fails.
     */
    static class CheckedChange implements CompoundButton.OnCheckedChangeListener {
        final PickOrgContactAdapter adapter;
        final CheckBox checkBox;
        final Vcard vcard;

        CheckedChange(PickOrgContactAdapter adapter, CheckBox checkbox, Vcard vcard) {
            this.adapter = adapter;
            this.checkBox = checkbox;
            this.vcard = vcard;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The JID comes from vcards2 at the tagged position as it is now, while the listener
            // callback below uses the vcard captured at bind time.
            int i = ((Integer)buttonView.getTag()).intValue();
            String str = ((Vcard)adapter.vcards2.get(i)).getJid();
            // Changes made while the box is not pressed come from binding or from the rollback
            // below, and they are ignored.
            if (checkBox.isPressed())
            {
                try {
                    if (isChecked) {
                        String localPickName = VcardHelper.getInstance(adapter.fragment2.getActivity()).getWorkCell(str);
                        // A new pick takes the contact's locally stored work cell as its pick name
                        // and is built with 1 and true as its remaining arguments.
                        adapter.fragment2.contactManager.getPickList().addPickedContact(new PickContact(str, localPickName, 1, true));
                    } else {
                        // Unchecking goes through the editable-only removal call.
                        adapter.fragment2.contactManager.getPickList().removeEditablePickedContact(str);
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                    // The pick list was not changed, so the box goes back to its old state unheard.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(!isChecked);
                    checkBox.setOnCheckedChangeListener(this);
                    return;
                }
                // Reached only when the pick list call succeeded, so the select-all state and the
                // listener see the updated list.
                adapter.fragment2.updateSelectAllState();
                adapter.fragment2.listener.onContactChecked(vcard.getJid(), isChecked);
                adapter.fragment2.listener.refreshSelection();
            }

        }
    }
}
