/*
 * Lets the user edit their own profile: nickname, English name, avatar and signature, and shows
 * the bound phone number with a link to a rebind screen. onCreate binds the core service;
 * initViews then gets the vCard manager and XMPP connection from it and loads the user's own
 * vCard, which setupContent reads to fill the views, so initViews must run before setupContent.
 * Avatar changes go through a bottom sheet to the camera (request 2) or a content picker (request
 * 1), and both feed an image clipper (request 3) whose result updates the avatar view. Signature
 * editing round-trips through EditSignatureActivity (request 4), and the save action validates the
 * name and signature before starting ProfileSaveTask.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.imageedit.ClipImageViewActivity;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.BottomSheetAdapter;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.FilePathUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.qixin.utils.locale.LocaleSwitcher;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

/**
 * This activity edits the profile of the user.
 */
public class EditMyProfileActivity extends JeActivity implements View.OnClickListener {

    private static final String TAG = EditMyProfileActivity.class.getSimpleName();

    /**
     * Explicit component, so the bind reaches the CoreService class in the given package; it is
     * built once and shared by every instance.
     */
    private static final Intent  coreServiceIntent = new Intent();

    static {
        coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));

    }
    /**
     * Set in initViews from the bound service and used there, together with xmppConnection's user
     * address, to load the vCard.
     */
    IVcardManager vcardManager;

    private IXmppConnection xmppConnection;

    private CircleImageView avatarView;
    /**
     * Thumbnail of the clipped avatar; null until a clip result arrives, or when no thumbnail
     * could be made.
     */
    private Bitmap avatarBitmap = null;

    EditText nameEdit;

    EditText englishNameEdit;

    private TextView authPhoneText;
    private TextView signatureText;

    /**
     * The user's own vCard, assigned only in initViews; setupContent, the rebind click and the
     * fallback letter avatar all dereference it.
     */
    Vcard vcard;
    private final ServiceConnection serviceConnection = new EditProfileServiceConnection(this);

    /**
     * True only when bindService succeeded, so onDestroy unbinds at most once and only a
     * connection that was actually bound.
     */
    private boolean bound = false;
    Dialog progressDialog;
   JeRecyclerBottomSheetDialog bottomSheetDialog;


    /**
     * Local path of the clipped image, taken from the image_ret extra of request 3.
     */
    private String imagePath = "";
    /**
     * File URI handed to the camera; it is kept here and in the saved state because the camera
     * result is read from this field, not from the returned intent.
     */
    private Uri photoUri = null;
    /**
     * Signature as currently edited, possibly not yet saved; an empty vCard signature is stored as
     * an empty string, and the save check measures this field.
     */
    String signature = "";

    /**
     * Must be non-null by the time initViews runs, because it is dereferenced there without a
     * check.
     */
    ICoreService coreService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_myprofile);
        // Restores the camera target after recreation, so a pending request 2 result can still
        // locate the file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        // BIND_ADJUST_WITH_ACTIVITY ties the service's process priority to this activity's
        // visibility; the return value decides whether onDestroy unbinds.
        bound = bindService(coreServiceIntent, serviceConnection, BIND_ADJUST_WITH_ACTIVITY);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

    }

    @Override
    protected void loadData() {
        // Custom action bar: back finishes without saving, and the right-hand tab labelled save
        // runs the validation and save path in onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout6, null);
        TextView title = (TextView) view.findViewById(R.id.titleText);
        title.setText(R.string.namecard_edit_profile);
        view.findViewById(R.id.tab_back).setOnClickListener(this);

        TextView right = (TextView) view.findViewById(R.id.tab_more_text);
        right.setText(R.string.save);
        view.findViewById(R.id.tab_more).setOnClickListener(this);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        enforceCustomViewMatchActionbar(view);
    }

    @Override
    protected void setupContent() {
        avatarView = (CircleImageView) findView(R.id.avatarView);
        // A placeholder drawable derived from the JID and nickname is shown until, or instead of,
        // the image at the vCard avatar URL.
        Drawable avatarDrawable =  AvatarUtils.getAvatarDrawable(this, vcard.getJid(), vcard.getNickName());
        GlideImageLoader.loadImage(this, avatarView, avatarDrawable, vcard.getAvatarUrl());

        nameEdit = (EditText) findView(R.id.name_edit);
        String nickname = vcard.getNickName();
        if(!TextUtils.isEmpty(nickname)) {
            nameEdit.setText(nickname);
            // Puts the caret after the existing nickname.
            nameEdit.setSelection(nickname.length());
        }
        // Caps the nickname at 20 characters while typing; the save check in onClick uses the same
        // limit of 20.
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

        englishNameEdit = (EditText) findView(R.id.englishname_edit);
        englishNameEdit.setText(vcard.getEngName());
        // Both filters apply: the length cap, and EnglishNameFilter, which only warns about
        // Chinese input.
        englishNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new EnglishNameFilter(this)});

        authPhoneText = (TextView) findView(R.id.authphone_text);
        authPhoneText.setText(vcard.getWorkCell().getPhoneNum());
        // Row visibility depends on the build's version_type string, compared case-insensitively:
        // yyy hides the phone and name rows with their dividers, any value other than gzb hides
        // only the name row, and gzb shows every row.
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            findView(R.id.layout_authphone).setVisibility(View.GONE);
            findView(R.id.layout_name).setVisibility(View.GONE);
            findView(R.id.divider2).setVisibility(View.GONE);
            findView(R.id.divider5).setVisibility(View.GONE);
        } else if( !getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")){
            findView(R.id.layout_name).setVisibility(View.GONE);
            findView(R.id.divider2).setVisibility(View.GONE);
        }
        signatureText = (TextView) findView(R.id.signature_text);

        signature = vcard.getSignatrue();
        // An empty signature shows the hint text in gray and is kept as an empty string, so later
        // width checks and the editor get a non-null value.
        if ( TextUtils.isEmpty(signature) ) {
            signature = "";
            signatureText.setText(getResources().getString(R.string.edit_signature));
            signatureText.setTextColor(getResources().getColor(R.color.main_gray));
        }else {
            signatureText.setText(signature);
            signatureText.setTextColor(getResources().getColor(R.color.main_black));
        }
        adjustTipsLayout();

    }

    private void adjustTipsLayout() {
        TextView avatarTips = (TextView) com.renlelia.qixin.utils.ViewUtils.findView(this, R.id.avatar_tips);
        TextView englishNameTips = (TextView) com.renlelia.qixin.utils.ViewUtils.findView(this, R.id.englishname_tips);
        TextView signatureTip = (TextView) com.renlelia.qixin.utils.ViewUtils.findView(this, R.id.signature_tip);
        TextView authPhoneTip = (TextView) com.renlelia.qixin.utils.ViewUtils.findView(this, R.id.authphone_tip);
        Locale locale = LocaleSwitcher.getCurrentLocale(this);
        // Applies only on an exact match with Locale.US. The four tip labels then get 14sp text
        // and a width of 100dp converted to pixels.
        if (Locale.US.equals(locale)) {
            // English labels get smaller text and a fixed width
            avatarTips.setTextSize(14);
            englishNameTips.setTextSize(14);
            signatureTip.setTextSize(14);
            authPhoneTip.setTextSize(14);
            int width = com.renlelia.qixin.utils.DensityUtils.dpToPx(this, 100);
            ViewGroup.LayoutParams lp = avatarTips.getLayoutParams();
            lp.width = width;
            avatarTips.setLayoutParams(lp);

            lp = englishNameTips.getLayoutParams();
            lp.width = width;
            englishNameTips.setLayoutParams(lp);

            lp = signatureTip.getLayoutParams();
            lp.width = width;
            signatureTip.setLayoutParams(lp);

            lp = authPhoneTip.getLayoutParams();
            lp.width = width;
            authPhoneTip.setLayoutParams(lp);
        }
    }


    @Override
    protected void initData() {
        avatarView.setOnClickListener(this);
        authPhoneText.setOnClickListener(this);
        signatureText.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.tab_back:
                finish();
                break;
            case R.id.tab_more:
                MobclickAgent.onEvent(EditMyProfileActivity.this, "finish");

                // Save checks run in order, and the first failure shows a toast and stops: an
                // empty nickname, then an error from ChatHelper.getNameError with the limit 20,
                // then a signature wider than 64 by ChatHelper.getCharWidth. ProfileSaveTask
                // starts only when all three checks pass.
                String nickname = nameEdit.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, getResources().getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                String error = ChatHelper.getNameError(this, nickname, 20);
                if(!TextUtils.isEmpty(error)) {
                    Toast.makeText(EditMyProfileActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (ChatHelper.getCharWidth(signature) > 64) {
                    Toast.makeText(this, getResources().getString(R.string.edit_signature_too_long), Toast.LENGTH_SHORT).show();
                    break;
                }

                (new ProfileSaveTask(this)).execute(new String[] { null, null, null });


                break;
            case R.id.avatarView:
                MobclickAgent.onEvent(EditMyProfileActivity.this, "avatarView");
                // The sheet is built on first use and reused for later clicks.
                if (bottomSheetDialog == null) {
                    showAvatarDialog();
                }
                bottomSheetDialog.show();
                break;
            case R.id.signature_text:
                Intent intent = new Intent(EditMyProfileActivity.this, EditSignatureActivity.class);
                intent.putExtra("title", getResources().getString(R.string.chatroom_desc));
                // When the current signature is wider than 64, only its first 32 characters go to
                // the editor; the editor is also told to cap input at 64 through maxlength.
                if(ChatHelper.getCharWidth(signature) > 64){
                    intent.putExtra("content", signature.substring(0, 32));
                }else{
                    intent.putExtra("content",signature);
                }
                intent.putExtra("hitContent", getResources().getString(R.string.edit_signature));
                intent.putExtra("maxlength", 64);
                // Request code 4; onActivityResult copies the returned content into signature and
                // into the label.
                startActivityForResult(intent, 4);
                break;


            case R.id.authphone_text:
                intent = new Intent(EditMyProfileActivity.this, ReBindAuthPhoneActivity.class);
                intent.putExtra("oldAuthPhone", vcard.getWorkCell().getPhoneNum());
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    private void showAvatarDialog(){
        bottomSheetDialog = new JeRecyclerBottomSheetDialog(this);
        // Item order fixes the indices AvatarSheetClick receives: 0 take photo, 1 separator, 2
        // albums, 3 wide separator, 4 cancel.
        List sheetItems = new ArrayList<>();
        sheetItems.add(BottomSheetItemFactory.createTextItem(R.string.take_photo, R.color.signature_color));
        sheetItems.add(BottomSheetItemFactory.createSeparateItem());
        sheetItems.add(BottomSheetItemFactory.createTextItem(R.string.modify_img_choose_from_albums, R.color.signature_color));
        sheetItems.add(BottomSheetItemFactory.createWideSeparateItem());
        sheetItems.add(BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red));

        AvatarSheetClick listener = new AvatarSheetClick(this);
        JeRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new JeRecyclerBottomSheetDialog.BottomSheetAdapter<>(this, sheetItems, listener);
       bottomSheetDialog.setAdapter(adapter);
    }

    private String createPhotoFileName() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        // The quoted PHOTO is literal text, followed by the date and the time to the second;
        // Locale.US keeps the digits ASCII whatever the UI locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'PHOTO'_yyyyMMdd_HHmmss", Locale.US);
        String filename = dateFormat.format(date) + ".jpg";
        return filename;
    }

    /**
     * Take photo
     */
    final void takePhoto() {
        // Storage on memory card.
        File cameraFolder = Environment.getExternalStorageDirectory();
        // Photos go under StoragePaths.photoSendDir on external storage; the only caller,
        // AvatarSheetClick, has already checked that storage is mounted.
        File cameraPath = new File(cameraFolder, StoragePaths.photoSendDir);
        // If folder not exists, create the folder.
        if (!cameraPath.exists()) {
            cameraPath.mkdirs();
        }

        File file = new File(cameraPath, createPhotoFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Stored before launching so that request 2 can find the image; the camera writes to
        // EXTRA_OUTPUT, and the result intent is not read for the image.
        photoUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 2);
    }

    /**
     * Pick photo from album
     */
    final void pickFromAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 1; if no app handles GET_CONTENT, the exception is only logged and the
            // user sees nothing.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 picker, 2 camera, 3 clipper, 4 signature editor. Both image sources end
        // in the clipper, whose result updates the avatar view.
        switch (requestCode) {
            case 1:
                // The picker result is forwarded whenever data is non-null, without checking
                // resultCode; upload_time is passed only on this path.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Intent intent = new Intent(this, ClipImageViewActivity.class);
                    intent.putExtra("image_source", uri.toString());
                    intent.putExtra("upload_time", 1);
                    startActivityForResult(intent, 3);
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    // Without photoUri there is no file to clip, so the result is dropped with a
                    // warning.
                    if (photoUri == null) {
                        JeLog.w(TAG, "OMG, uri is null!");
                        break;
                    }
                    JeLog.d(TAG, photoUri.toString());
                    Intent intent = new Intent(this, ClipImageViewActivity.class);
                    intent.putExtra("image_source", photoUri.toString());
                    startActivityForResult(intent, 3);
                }
                break;
            case 3:
                if (data != null) {
                    String imgUrl = data.getStringExtra("image_url");
                    // An empty image_url counts as failure: a network error toast is shown and the
                    // avatar is not changed.
                    if (TextUtils.isEmpty(imgUrl)) {
                        Toast.makeText( this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    imagePath = data.getStringExtra("image_ret");
                    String path = FilePathUtils.getFileName(imagePath);
                    // The thumbnail is built from image_ret's path and file name; if it is null,
                    // the view falls back to a coloured letter avatar from the JID and nickname.
                    avatarBitmap = com.renlelia.qixin.imageedit.BitmapUtil.getAvatarThumbnail(this, imagePath, path);
                    if (avatarBitmap != null) {
                        avatarView.setImageBitmap(avatarBitmap);
                    }else{
                        avatarView.setBackgroundColor(vcard.getJid());
                        avatarView.setCharacterview(true);
                        avatarView.setTitleText(vcard.getNickName());
                    }
                    // Sets this activity's result to OK as soon as a new avatar arrives, before
                    // and independent of the save action.
                    setResult(RESULT_OK);
                }
                break;
            case 4:
                // Only an OK result replaces the signature; the editor's text becomes the new
                // value and is shown in black.
                if (resultCode == RESULT_OK && data != null) {
                    signature = data.getStringExtra("content");
                    signatureText.setText(signature);
                    signatureText.setTextColor(getResources().getColor(R.color.main_black));
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void initViews() {
        try {
            // Loads the vCard for the bare address (resource removed) of the connected XMPP user.
            // On RemoteException only the stack trace is logged, and vcard stays null.
            vcardManager = coreService.getVcardManager();
            xmppConnection = coreService.getXmppConnection();
            // Load the own vCard from the local database.
            vcard = vcardManager.getVcardFromDB(StringUtils.parseBareAddress(xmppConnection.getXmppUser()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a centered warning toast when typed text contains Chinese characters. Both branches
     * return null, which for an InputFilter keeps the input unchanged, so the text is still
     * accepted.
     */
    static class EnglishNameFilter implements InputFilter {
         EnglishNameFilter (EditMyProfileActivity activity){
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

    /**
     * Maps bottom-sheet positions to actions: 0 dismisses and, if external storage is mounted,
     * opens the camera; 2 dismisses and opens the picker; 4 only dismisses. Any other index throws
     * IllegalArgumentException.
     */
    static class AvatarSheetClick implements IndexChangeListener {

        AvatarSheetClick(EditMyProfileActivity activity){
            this.activity = activity;
        }
        final EditMyProfileActivity activity;

        @Override
        public void onIndexChanged(int which){
            switch (which){
                case 0:
                    MobclickAgent.onEvent(activity, "take_photo");
                    if (activity.bottomSheetDialog != null && activity.bottomSheetDialog.isShowing()) {
                        activity.bottomSheetDialog.dismiss();
                    }
                    // The camera writes to external storage, so capture is refused with a toast
                    // when storage is not mounted.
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
}
