package com.renlelia.qixin.ui;

import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles taps in the avatar bottom sheet.
 */
class EditMyProfileActivity$2 implements IndexChangeListener {
	
	EditMyProfileActivity$2(EditMyProfileActivity activity){
		this.activity = activity;
	}
	final EditMyProfileActivity activity;
	
    @Override
    public void onIndexChanged(int which){
        // Indices follow the order of items in showAvatarDialog: 0 take photo, 1 divider, 2 album,
        // 3 separator, 4 cancel. The divider and separator indices reach the default branch and
        // throw.
        switch (which){
            case 0:
                MobclickAgent.onEvent(activity, "take_photo");
                if (activity.bottomSheetDialog != null && activity.bottomSheetDialog.isShowing()) {
                    activity.bottomSheetDialog.dismiss();
                }
                // The camera writes to external storage, so capture is refused with a toast unless
                // the storage is mounted.
                String storageState = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
                    Toast toast = Toast.makeText(activity, R.string.no_sdcard_no_capture, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                activity.takePhoto();
                break;
            case 2:
                MobclickAgent.onEvent(activity, "choose_from_albums");
                if (activity.bottomSheetDialog != null && activity.bottomSheetDialog.isShowing()) {
                    activity.bottomSheetDialog.dismiss();
                }
                activity.pickFromAlbum();
                break;
            case 4:
                if (activity.bottomSheetDialog != null && activity.bottomSheetDialog.isShowing()) {
                    activity.bottomSheetDialog.dismiss();
                }
                break;
            default:
                throw new IllegalArgumentException("no such type");
        }
    }
}
