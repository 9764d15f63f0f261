/*
 * Collects the nickname and an optional avatar for a new account, then hands the account,
 * verification code, nickname and avatar path to AccountSetPasswordActivity. Tapping the portrait
 * opens a bottom sheet. Its AvatarSheetClick starts either a camera capture (request 2) or an
 * album pick (request 1). Both results go to ClipImageViewActivity under request 3, and the file
 * path it returns becomes avatarPath and the shown thumbnail. captureUri is shared between
 * takePhoto and onActivityResult, and it is kept across recreation through onSaveInstanceState.
 * Back and cancel both open AccountDirectLoginActivity and finish this screen.
 */
package com.renlelia.qixin.ui.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.imageedit.ClipImageViewActivity;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.BottomSheetAdapter;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.FilePathUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountPersonInfoActivity extends JeActivity implements View.OnClickListener{

    private final String tag = AccountPersonInfoActivity.class.getSimpleName();

    private View actionBarView;

    private TextView cancelView;

    private TextView titleView;

    private CircleImageView portraitView;

    private EditText nicknameInput;

    private ThemeButton nextStepButton;

    /**
     * Built on the first portrait tap by showAvatarDialog and reused after that. It is
     * package-visible so AvatarSheetClick can dismiss it.
     */
    JeRecyclerBottomSheetDialog avatarDialog;

    /**
     * Thumbnail of the clipped avatar. It stays null until a clip result arrives, and also when
     * the thumbnail cannot be loaded.
     */
    private Bitmap avatarBitmap = null;

    //帐号名
    private String account = "";
    //验证码
    private String authCode = "";
    //昵称
    private String nickName = "";
    //头像
    private String avatarPath = "";

    // 用于照相
    private Uri captureUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_person_info);
        // Restores the camera target, because the capture result may arrive in a recreated
        // instance. Without it, case 2 of onActivityResult would find captureUri null and drop the
        // photo.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("captureUri");
        }
        // getStringExtra returns null for a missing extra, which replaces the empty-string
        // defaults of these fields.
        account = getIntent().getStringExtra("account");
        authCode = getIntent().getStringExtra("authCode");
        nickName = getIntent().getStringExtra("nickName");
        // Order matters: loadData builds the toolbar, setupContent looks up the views and fills in
        // the nickname, and initData attaches listeners to those views, so it must run last.
        loadData();
        setupContent();
        initData();
    }

    @Override
    protected void loadData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Inflated with no parent; it is attached below as the action bar's custom view.
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout1, null);
        // Color.parseColor throws IllegalArgumentException if the stored theme color string is not
        // in a format it accepts.
        toolbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
        titleView = (TextView)actionBarView.findViewById(R.id.titleText);
        titleView.setText(R.string.title_register);
        cancelView = (TextView)actionBarView.findViewById(R.id.cancel_text);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);
        // Only the title and the cancel text of this action bar layout are shown; register_text is
        // hidden.
        actionBarView.findViewById(R.id.register_text).setVisibility(View.GONE);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void setupContent() {
        portraitView = (CircleImageView)findView(R.id.portrait_view);
        nicknameInput = (EditText)findView(R.id.input_nickname);
        // Pre-fills the field only when the caller passed a non-empty nickname; a null or empty
        // extra leaves it blank.
        if (!TextUtils.isEmpty(nickName)) {
            nicknameInput.setText(nickName);
        }
        nextStepButton = (ThemeButton)findView(R.id.next_step);
    }

    @Override
    protected void initData() {
        portraitView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        // The portrait container and the image view both open the avatar sheet; onClick handles
        // their two ids in the same case.
        findView(R.id.portrait).setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Dispatches the avatar steps by request code. Album (1) and camera (2) results are passed on
     * to the clipper under code 3. A code 3 result sets avatarPath and updates the portrait.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // picked from album
            case 1: {
                // With no data or no Uri there is nothing to clip, so nothing happens.
                if (data == null || data.getData() == null) {
                    break;
                }
                Uri uri = data.getData();
                Intent intent = new Intent(this, ClipImageViewActivity.class);
                intent.putExtra("image_source", uri.toString());
                // upload_time is sent only on the album path; the camera path below leaves it out.
                intent.putExtra("upload_time", 2);
                startActivityForResult(intent, 3);
            } break;
            // taken with camera
            case 2: {
                // The camera wrote the photo to captureUri through EXTRA_OUTPUT, so the returned
                // data is not read; only RESULT_OK continues.
                if (Activity.RESULT_OK == resultCode) {
                    if (captureUri == null) {
                        JeLog.w(tag, "OMG, uri is null!");
                        break;
                    } else {
                        JeLog.d(tag, captureUri.toString());
                        Intent intent = new Intent(this, ClipImageViewActivity.class);
                        intent.putExtra("image_source", captureUri.toString());
                        startActivityForResult(intent, 3);
                    }
                }
            } break;
            // clipped image
            case 3: {
                if (data != null) {
                    // image_ret carries the clipped file path. It becomes avatarPath, which
                    // next_step forwards even if the thumbnail below fails to load.
                    String filename = data.getStringExtra("image_ret");
                    avatarPath = filename;
                    avatarBitmap = BitmapUtil.getAvatarThumbnail(this, avatarPath, FilePathUtils.getFileName(filename));
                    if (avatarBitmap != null) {
                        portraitView.setImageBitmap(avatarBitmap);
                    } else {
                        // When no bitmap can be made, the portrait falls back to a character view
                        // titled with the current nickName.
                        portraitView.setCharacterview(true);
                        portraitView.setTitleText(nickName);
                    }
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Back is consumed (it returns true) and does the same as the cancel text: it opens
     * AccountDirectLoginActivity and finishes this screen. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, AccountDirectLoginActivity.class);
                startActivity(intent);
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending camera capture survives recreation.
        outState.putParcelable("captureUri", captureUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_text:
                Intent intent = new Intent(this, AccountDirectLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.portrait:
            case R.id.portrait_view:
                MobclickAgent.onEvent(this, "avatarView");
                // showAvatarDialog only builds and assigns the dialog; it is shown on the next
                // line, on this tap and every later one.
                if (avatarDialog == null) {
                    showAvatarDialog();
                }
                avatarDialog.show();
                break;
            case R.id.next_step:
                // The input is copied into nickName only here, so edits made after this tap are
                // not picked up until the next one.
                nickName = nicknameInput.getText().toString();
                MobclickAgent.onEvent(this, "do_verify");
                // An empty name shows a centered toast and keeps the user on this screen.
                if (TextUtils.isEmpty(nickName)) {
                    Toast toast = Toast.makeText(AccountPersonInfoActivity.this,
                            getResources().getString(R.string.str_editregistnameempty), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // getNameError is called with 20; a non-empty result is shown as the error,
                    // and an empty or null result lets the name pass.
                    String limit = ChatHelper.getNameError(this, nickName, 20);
                    if (!TextUtils.isEmpty(limit)) {
                        Toast toast = Toast.makeText(AccountPersonInfoActivity.this,
                                limit, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // type userRegister selects the registration call in
                        // AccountSetPasswordActivity. avatarPath is still the empty string if no
                        // clip result arrived.
                        Intent i = new Intent(this, AccountSetPasswordActivity.class);
                        i.putExtra("account", account);
                        i.putExtra("authCode", authCode);
                        i.putExtra("nickName", nickName);
                        i.putExtra("avatarPath", avatarPath);
                        i.putExtra("type", "userRegister");
                        i.putExtra("title", getResources().getString(R.string.title_register));
                        startActivity(i);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Builds the bottom sheet and binds AvatarSheetClick to it, but does not show it.
     */
    private void showAvatarDialog() {
        avatarDialog = new JeRecyclerBottomSheetDialog(this);
        // Item order fixes the indices handled in AvatarSheetClick: 0 is take photo, 2
        // is album, 4 is cancel, and 1 and 3 are separators. Reordering changes which action runs.
        List items = new ArrayList<>();
        items.add(BottomSheetItemFactory.createTextItem(R.string.take_photo, R.color.signature_color));
        items.add(BottomSheetItemFactory.createSeparateItem());
        items.add(BottomSheetItemFactory.createTextItem(R.string.modify_img_choose_from_albums, R.color.signature_color));
        items.add(BottomSheetItemFactory.createWideSeparateItem());
        items.add(BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red));
        IndexChangeListener changeListener = new AvatarSheetClick(this);
        JeRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new JeRecyclerBottomSheetDialog.BottomSheetAdapter<>(this, items, changeListener);
        avatarDialog.setAdapter(adapter);
    }

    /**
     * Produces PHOTO_ followed by the date and the time to the second, then .jpg. Locale.US keeps
     * the digits ASCII whatever the device locale is.
     */
    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PHOTO'_yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Creates the target directory on external storage if it is missing, then launches the camera
     * under request code 2 with the file as its output.
     */
    final void takePhoto(){
        File sdcard_path = Environment.getExternalStorageDirectory();
        File file = new File(sdcard_path, StoragePaths.photoSendDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File imgFile = new File(file, createImageFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Must be set before the camera starts, because case 2 of onActivityResult reads it back,
        // possibly after a restore.
        captureUri = Uri.fromFile(imgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                captureUri);
        startActivityForResult(intent, 2);
    }

    /**
     * Asks for any app that can return image content, under request code 1. If no app can handle
     * the request, the stack trace is printed and nothing else happens.
     */
    final void pickFromAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a tapped sheet index into an action. It holds the activity explicitly and uses its
     * package-visible avatarDialog, takePhoto and pickFromAlbum.
     */
    static class AvatarSheetClick implements IndexChangeListener {
        final AccountPersonInfoActivity activity;

        AvatarSheetClick(AccountPersonInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onIndexChanged(int index) {
            switch (index) {
                case 0:
                    MobclickAgent.onEvent(activity, "take_photo");
                    // Each action dismisses the sheet first, if it is showing, before it does
                    // anything else.
                    if (activity.avatarDialog != null && activity.avatarDialog.isShowing()) {
                        activity.avatarDialog.dismiss();
                    }
                    // The photo file goes on external storage, so when that is not mounted a toast
                    // is shown instead of launching the camera.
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
                    // Any index other than 0, 2 or 4, including the separators at 1 and 3, ends up
                    // here and throws.
                    throw new IllegalArgumentException("no such type");
            }
        }
    }
}
