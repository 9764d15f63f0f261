package com.renlelia.qixin.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

/**
 * English-name input filter. It returns null in both branches, which per InputFilter keeps the
 * input unchanged, so Chinese text only triggers a centred warning.
 */
class EditMyProfileActivity$1 implements InputFilter {
	 EditMyProfileActivity$1 (EditMyProfileActivity activity){
		 this.activity = activity;
	 }
	final EditMyProfileActivity activity;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (source != null && ChatHelper.containsChinese(source.toString())) {
            Toast toast = Toast.makeText(activity, R.string.edit_engname_contain_chinese, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return null;
        }
		return null;
	}
}
