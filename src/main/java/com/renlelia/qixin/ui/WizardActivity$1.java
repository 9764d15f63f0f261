package com.renlelia.qixin.ui;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.renlelia.xyjt.R;

class WizardActivity$1 implements OnPageChangeListener {
    final WizardActivity activity;

    WizardActivity$1(WizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectDot(position);
        // 3 is the last of the four pages. Only there does the button read as direct login,
        // matching the click handler's check.
        if (position == 3) {
            activity.nextButton.setText(activity.getResources().getString(R.string.direct_login));
        } else {
            activity.nextButton.setText(activity.getResources().getString(R.string.next));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
