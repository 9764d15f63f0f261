package com.renlelia.qixin.ui.pickmember;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.Vcard;

/**
 * Copies a user's checkbox change into the pick list, then notifies the fragment and the selection
 * listener.
 */
class PickOrgContactAdapter$2 implements CompoundButton.OnCheckedChangeListener {
    final PickOrgContactAdapter adapter;
    final CheckBox checkBox;
    final Vcard vcard;

    PickOrgContactAdapter$2(PickOrgContactAdapter adapter, CheckBox checkbox, Vcard vcard) {
        this.adapter = adapter;
        this.checkBox = checkbox;
        this.vcard = vcard;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The jid is looked up through the position tag set in getView.
        int i = ((Integer)buttonView.getTag()).intValue();
        String str = ((Vcard)adapter.vcards2.get(i)).getJid();
        // setChecked calls made while binding are ignored because the box is not pressed. Only
        // user taps and row clicks that set pressed reach the pick list.
        if (checkBox.isPressed())
        {
            try {
                if (isChecked) {
                    String localPickName = VcardHelper.getInstance(adapter.fragment2.getActivity()).getWorkCell(str);
                    // A checked contact is added with the work cell number looked up for its jid.
                    adapter.fragment2.contactManager.getPickList().addPickedContact(new PickContact(str, localPickName, 1, true));
                } else {
                    // Unchecking removes only editable entries.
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
            adapter.fragment2.updateSelectAllState();
            adapter.fragment2.listener.onContactChecked(vcard.getJid(), isChecked);
            adapter.fragment2.listener.refreshSelection();
        }

    }
}
