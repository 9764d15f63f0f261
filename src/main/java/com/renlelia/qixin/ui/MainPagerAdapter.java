/*
 * Fragment pager adapter for MainActivity's tabs, backed by the fragments and titles lists passed
 * to its constructor. Page count and items come from fragments, page titles come from titles, and
 * createTabView inflates each tab's header separately. After clearFragments, the adapter reports
 * zero pages and returns no fragments.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.FragmentPagerAdapter;
import com.renlelia.qixin.utils.locale.LocaleSwitcher;
import com.renlelia.xyjt.R;

import java.util.List;
import java.util.Locale;

class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;
    /**
     * The list is the caller's own object, so clearFragments empties it for the caller as well.
     */
    public List<Fragment> fragments;
    public List<String> titles;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);

        this.activity = activity;

        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getCount, this has no null check; position indexes titles directly, so titles
        // needs an entry for every fragment position.
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null) {
            return fragments.get(position);
        }
        return null;
    }

    public void clearFragments() {
        // The list is emptied before the reference is dropped; afterwards getCount returns 0 and
        // getItem returns null.
        fragments.clear();
        fragments = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public View createTabView(int position) {
        // Inflated with a null parent, so the view is created unattached.
        View view = LayoutInflater.from(activity).inflate(R.layout.main_navigator_item, null);
        TextView textView = (TextView) view.findViewById(R.id.main_navigator_text);
        // The US locale gets Roboto at 14sp, and every other locale gets 18sp. The tab text comes
        // from MainActivity.tabItems, not from titles.
        if (Locale.US.equals(LocaleSwitcher.getCurrentLocale((Context) activity))) {
            textView.setTypeface(Typeface.createFromAsset(activity.getApplicationContext()
                    .getAssets(), "Roboto-Regular.ttf"));
            textView.setTextSize(14);
        } else {
            textView.setTextSize(18);
        }
        textView.setText(MainActivity.tabItems[position].getTitleResId());
        return view;
    }
}
