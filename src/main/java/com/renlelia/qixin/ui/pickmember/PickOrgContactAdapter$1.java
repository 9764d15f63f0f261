package com.renlelia.qixin.ui.pickmember;

import android.view.View;
import android.widget.CheckBox;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

/**
 * Row tap handler that toggles the row's checkbox.
 */
class PickOrgContactAdapter$1 implements View.OnClickListener {
    final PickOrgContactAdapter adapter;
    final CheckBox checkBox;

    PickOrgContactAdapter$1(PickOrgContactAdapter adapter, CheckBox checkbox) {
        this.adapter = adapter;
        this.checkBox = checkbox;
    }

    @Override
    public void onClick(View v)
    {
        // At the member limit, tapping an unchecked row only shows the exceeded-maximum message.
        if ((adapter.fragment2.maxReached) && (!checkBox.isChecked()))
        {
            CommonDialogs.showMessage(adapter.fragment2.getActivity(), adapter.fragment2.getResources().getString(R.string.exceeded_max_menber));
        }
        else if (checkBox.isClickable())
        {
            // The pressed state makes the checked-change listener treat this as a user action and
            // update the pick list.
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
