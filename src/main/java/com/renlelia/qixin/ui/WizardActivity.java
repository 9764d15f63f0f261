/*
 * Four-page onboarding pager with a row of dot indicators and a button that moves forward one page
 * per tap. onCreate calls setupContent, then initData, then initDots. That order matters, because
 * initData attaches listeners to the pager and button built in setupContent, and initDots sizes
 * its array from pages. currentPage mirrors the highlighted dot. On the last page (index 3) the
 * button text switches to direct login, and a tap saves the wizard as shown and opens
 * AccountDirectLoginActivity.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class WizardActivity extends JeActivity {
	
	String TAG = "WizardActivity";
	
	LayoutInflater inflater;
	
	private List<Integer> pages;
	private WizardPagerAdapter pagerAdapter;
	ViewPager viewPager;
	
	private RelativeLayout dotsLayout;
	private ImageView[] dotViews;
    /**
     * Index of the dot currently drawn as selected; selectDot keeps it in step with the pager.
     */
    private int currentPage;

	Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
		setupContent();
		initData();
		initDots();
	}
	
	@Override
	protected void setupContent() {
		inflater = LayoutInflater.from(this);
		
		// Four pages, indexes 0 to 3. PageChange and NextButtonClick treat 3 as the last page, so
		// changing the count means updating those checks.
		pages = new ArrayList<Integer>();
		pages.add(0);
		pages.add(1);
		pages.add(2);
		pages.add(3);
		
		pagerAdapter = new WizardPagerAdapter(this, pages, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the visible one alive.
		viewPager.setOffscreenPageLimit(1);
		
		nextButton = (Button) findViewById(R.id.btn_login);
	}
	
	@Override
	protected void initData() {
		viewPager.setOnPageChangeListener(new PageChange(this));

		nextButton.setOnClickListener(new NextButtonClick(this));
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void loadData() {

	}
	
	private void initDots() {
        dotsLayout = (RelativeLayout) findViewById(R.id.layout_dots);
        // The i-th child of layout_dots is taken as the i-th dot, so the layout needs at least one
        // child per page, in order.
        dotViews = new ImageView[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            dotViews[i] = (ImageView) dotsLayout.getChildAt(i);
        }
        currentPage = 0;
        dotViews[currentPage].setImageResource(R.drawable.login_dot_s);//设置为选中状态
    }
    
	void selectDot(int position) {
        // Out-of-range positions and reselecting the current page are ignored; e.g. moving from
        // page 1 to 2 highlights dot 2, resets dot 1 and stores 2.
        if (position < 0 || position > pages.size() - 1 || currentPage == position) {
            return;
        }
        dotViews[position].setImageResource(R.drawable.login_dot_s);
        dotViews[currentPage].setImageResource(R.drawable.login_dot_n);
        currentPage = position;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of closing the wizard, so this activity
		// is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	static class PageChange implements OnPageChangeListener {
		final WizardActivity activity;

		PageChange(WizardActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.selectDot(position);
			// Index 3 is the last of the four pages, so the button reads direct login there and
			// next on every other page.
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

	static class NextButtonClick implements View.OnClickListener {
		final WizardActivity activity;

		NextButtonClick(WizardActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// On earlier pages, advancing the pager fires onPageSelected, which updates the dots
			// and button text.
			if (activity.viewPager.getCurrentItem() == 3) {
				ConfigUtils.setWizardShown(activity, true);
				ActivityNavigator.startActivityAndClose(activity,
						AccountDirectLoginActivity.class);
			} else {
				activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
			}
		}
	}
}
