/*
 * Keeps the activity's inviteNumbers in step with user taps on a contact's checkbox. While any
 * number is selected, the add-all control is enabled and its text is red. When none is selected,
 * the control is disabled and its text is grey.
 */
package com.renlelia.qixin.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renlelia.qixin.service.LocalContact;
import com.renlelia.xyjt.R;

class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final RecommendFriendAdapter adapter;
    final CheckBox checkBox;
    final LocalContact contact;

    ItemCheckedChangeListener(RecommendFriendAdapter adapter, CheckBox checkBox, LocalContact localContact) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        contact = localContact;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // isPressed is false when getView calls setChecked while binding, so only real taps add or
        // remove the number; the enable and colour refresh below still runs every time.
        if (checkBox.isPressed()){
            if (isChecked){
                adapter.activity.inviteNumbers.add(contact.getPhoneNum());
            } else{
                adapter.activity.inviteNumbers.remove(contact.getPhoneNum());
            }
        }
        // 是否全部取消
        if (adapter.activity.inviteNumbers.size() == 0) {
            adapter.activity.addAllLayout.setEnabled(false);
            adapter.activity.addFriendText.setTextColor(adapter.activity
                    .getResources().getColor(R.color.gray));
        } else {
            adapter.activity.addFriendText.setTextColor(adapter.activity
                    .getResources().getColor(R.color.main_red_color));
            adapter.activity.addAllLayout.setEnabled(true);
        }
    }
}
