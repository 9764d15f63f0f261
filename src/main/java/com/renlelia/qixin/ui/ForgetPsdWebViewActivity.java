/*
 * Web page screen whose back key first lets handleBack act. If handleBack does not act, the back
 * key, finishActivity and exitActivity all replace this screen with AccountDirectLoginActivity.
 */
package com.renlelia.qixin.ui;

import android.view.KeyEvent;

import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ActivityNavigator;

public class ForgetPsdWebViewActivity extends SimpleWebViewActivity {
	public static final String TAG = ForgetPsdWebViewActivity.class.getSimpleName();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!handleBack()) {
				finishActivity();
			}
		}
		// Returns true for every key, so the system handles no key here, back included.
		return true;
	}

	@Override
	public void finishActivity() {
		ActivityNavigator.startActivityAndClose(this, AccountDirectLoginActivity.class);
	}

	@Override
	public void exitActivity() {
		ActivityNavigator.startActivityAndClose(this, AccountDirectLoginActivity.class);
	}



}
