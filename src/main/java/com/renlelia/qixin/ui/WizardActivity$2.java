package com.renlelia.qixin.ui;

import android.view.View;

import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ConfigUtils;

class WizardActivity$2 implements View.OnClickListener {
    final WizardActivity activity;

    WizardActivity$2(WizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // On the last page, mark the wizard done and go to direct login. Otherwise advance one
        // page, which fires onPageSelected to update the dots and the label.
        if (activity.viewPager.getCurrentItem() == 3) {
            ConfigUtils.setWizardShown(activity, true);
            ActivityNavigator.startActivityAndClose(activity,
                    AccountDirectLoginActivity.class);
        } else {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
        }
    }
}
