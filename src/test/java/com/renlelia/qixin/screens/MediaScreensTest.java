package com.renlelia.qixin.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.Steps;
import com.renlelia.qixin.filemanage.FileManageActivity;
import com.renlelia.qixin.imageedit.CameraPhotoActivity;
import com.renlelia.qixin.imageedit.ClipImageViewActivity;
import com.renlelia.qixin.ui.EditMyProfileActivity;
import com.renlelia.qixin.ui.FileManagementActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.ScannerActivity;
import com.renlelia.qixin.ui.SimpleWebViewActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.account.AccountInputPhoneActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.renlelia.qixin.screens.Screens.assertShows;
import static com.renlelia.qixin.screens.Screens.tapTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Part 13 (media, files, scanner, web): each screen opens from its starter and shows its views.
 * CameraPhotoActivity and ClipImageViewActivity end the process on close: they are left open.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    static ChatActivity chatPlus(MainActivity main) throws Exception {
        ChatActivity chat = Screens.myDevicesChat(main);
        chat.findViewById(R.id.chat_plus_btn).performClick();
        Screens.settle(chat, 500);
        return chat;
    }

    /** The camera app takes a picture into the file the app asked for and reports OK. */
    static void cameraTakesPicture(Activity caller, Intent capture) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(out.getPath());
        photo.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream os = new FileOutputStream(photo);
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void fileManageFromChatPlusFile() throws Exception {
        ChatActivity chat = chatPlus(AppSession.loginAs("zhangsan", "zs123456"));
        FileManageActivity files = tapTo(chat.findViewById(R.id.plus_file), FileManageActivity.class);
        assertShows(files, R.id.path_text, R.id.file_list);
    }

    @Test
    public void cameraPhotoFromChatPlusCamera() throws Exception {
        final ChatActivity chat = chatPlus(AppSession.loginAs("zhangsan", "zs123456"));
        chat.findViewById(R.id.plus_camera).performClick();
        Screens.settle(chat, 300);
        Screens.tapText(Screens.lastDialog(), chat.getString(R.string.take_photo));
        final Intent capture = Screens.takeOutsideIntent();
        CameraPhotoActivity edit = Screens.runTo(new Runnable() {
            public void run() {
                try {
                    cameraTakesPicture(chat, capture);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, CameraPhotoActivity.class);
        assertShows(edit, R.id.imageView, R.id.button_confirm);
    }

    /**
     * The device's media store (the host's part): scans a file handed to the camera and gives its
     * content uri, as Intent.maybeConvertFileToContentUri asks it to.
     */
    public static class DeviceMediaStore extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/"
                    + Math.abs(String.valueOf(arg).hashCode())));
            return out;
        }

        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void clipImageFromMyProfileAvatarPhoto() throws Exception {
        org.robolectric.Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY);
        final EditMyProfileActivity edit = ContactScreensTest.myProfile(AppSession.loginAs("zhangsan", "zs123456"));
        edit.findViewById(R.id.avatarView).performClick();
        Screens.settle(edit, 300);
        Steps.clickSheetRow(0);
        final Intent capture = Screens.takeOutsideIntent();
        ClipImageViewActivity clip = Screens.runTo(new Runnable() {
            public void run() {
                try {
                    cameraTakesPicture(edit, capture);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, ClipImageViewActivity.class);
        assertShows(clip, R.id.imageview, R.id.button_confirm);
    }

    @Test
    public void scannerFromThePlusMenu() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ScannerActivity scan = Screens.runTo(new Runnable() {
            public void run() {
                Screens.plusMenu(main, R.string.scaner);
            }
        }, ScannerActivity.class);
        assertShows(scan, R.id.capture_preview, R.id.capture_crop_view);
    }

    @Test
    public void fileManagementFromTheChatBar() throws Exception {
        ChatActivity chat = Screens.myDevicesChat(AppSession.loginAs("zhangsan", "zs123456"));
        FileManagementActivity files = Screens.touchTo(chat.findViewById(R.id.tab_file), FileManagementActivity.class);
        // no file exchanged with oneself yet: the screen shows its empty state
        assertShows(files, R.id.file_null_tips, R.id.file_null_text);
    }

    @Test
    public void simpleWebViewFromTheRegisterAgreement() throws Exception {
        AccountDirectLoginActivity login = AppSession.openLoginScreen();
        AccountInputPhoneActivity phone = tapTo(login.findViewById(R.id.register_text), AccountInputPhoneActivity.class);
        SimpleWebViewActivity web = tapTo(phone.findViewById(R.id.agreement), SimpleWebViewActivity.class);
        assertShows(web, R.id.webview);
    }
}
