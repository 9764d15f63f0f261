/*
 * Supplies the pages of the first-run guide to the wizard's ViewPager. Each page is inflated from
 * a fixed layout chosen by position and added to the pager. On the first three pages, the next
 * control moves to the following page. On the last page, the login button records that the wizard
 * was shown and opens the direct login screen, closing the wizard. Page views are their own keys,
 * so destroyItem removes the same view, and no state is saved or restored.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.xyjt.R;

import java.util.List;

class WizardPagerAdapter extends PagerAdapter {

    final WizardActivity activity;
    private List<Integer> pages;

    public WizardPagerAdapter(WizardActivity activity, List pages, Activity parent) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // The count comes from the pages list, but only positions 0 to 3 have a layout; any other
        // position returns a null view.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {

        View v = null;

        // Positions map directly to layouts, so reordering pages means changing both the layouts
        // and the setCurrentItem targets below.
        JeLog.d(this.activity.TAG, "will show view at " + position);

        switch (position) {
            case 0:
                v = this.activity.inflater.inflate(R.layout.user_guide_1, null);
                ((ViewPager) container).addView(v, 0);
                v.findViewById(R.id.next_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.viewPager.setCurrentItem(1);
                    }
                });
                break;
            case 1:
                v = this.activity.inflater.inflate(R.layout.user_guide_2, null);
                ((ViewPager) container).addView(v, 0);
                v.findViewById(R.id.next_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.viewPager.setCurrentItem(2);
                    }
                });
                break;
            case 2:
                v = this.activity.inflater.inflate(R.layout.user_guide_3, null);
                ((ViewPager) container).addView(v, 0);
                v.findViewById(R.id.next_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.viewPager.setCurrentItem(3);
                    }
                });
                break;
            case 3:
                v = this.activity.inflater.inflate(R.layout.activity_single_pic_wizard, null);
                ((ViewPager) container).addView(v, 0);
                v.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shown flag is stored before startActivityAndClose leaves this
                        // screen.
                        ConfigUtils.setWizardShown(activity, true);
                        ActivityNavigator.startActivityAndClose(activity, AccountDirectLoginActivity.class);
                    }
                });
                break;

        }
        // Returning the view itself is what lets isViewFromObject compare by identity and
        // destroyItem remove it.
        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }
}
