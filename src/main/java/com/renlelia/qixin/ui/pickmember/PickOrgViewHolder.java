/*
 * Row holder for the organisation picking list: it adds the pick checkbox and a phone radio group
 * to the base vcard holder and keeps its adapter.
 */
package com.renlelia.qixin.ui.pickmember;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.renlelia.qixin.ui.adapter.VcardViewHolder;

public class PickOrgViewHolder extends VcardViewHolder {

    final PickOrgContactAdapter adapter;

    public PickOrgViewHolder(PickOrgContactAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    public CheckBox checkBox;
    public RadioGroup phoneList;

}
