package com.renlelia.qixin.ui.account;

import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Maps a tapped bottom-sheet row to its action. Indices follow the item order built in
 * showAvatarDialog. Any other index, including separator rows, throws.
 */
class AccountPersonInfoActivity$1 implements IndexChangeListener {
    final AccountPersonInfoActivity activity;

    AccountPersonInfoActivity$1(AccountPersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        switch (index) {
            case 0:
                MobclickAgent.onEvent(activity, "take_photo");
                // The sheet is closed before the camera or picker starts.
                if (activity.avatarDialog != null && activity.avatarDialog.isShowing()) {
                    activity.avatarDialog.dismiss();
                }
                // The capture file is written to external storage, so without mounted media only a
                // toast is shown.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast toast = Toast.makeText(activity, R.string.no_sdcard_no_capture, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    activity.takePhoto();
                }
                break;

            case 2:
                MobclickAgent.onEvent(activity, "choose_from_albums");
                if (activity.avatarDialog != null && activity.avatarDialog.isShowing()) {
                    activity.avatarDialog.dismiss();
                }
                activity.pickFromAlbum();
                break;

            case 4:
                if (activity.avatarDialog != null && activity.avatarDialog.isShowing()) {
                    activity.avatarDialog.dismiss();
                }
                break;

            default:
                throw new IllegalArgumentException("no such type");
        }
    }
}
