/*
 * Opens media, file, scanner and web screens from where a user starts them and checks their key
 * views. Helpers play the outside parts: chatPlus opens the own-devices chat with its plus panel,
 * and cameraTakesPicture writes a small JPEG to the file named in the capture intent and returns
 * RESULT_OK to the caller. DeviceMediaStore is registered under MediaStore.AUTHORITY in the tests
 * that need a media store; it answers the uri conversion of capture intents and image queries from
 * the external DCIM folder, and WebBridgeJobTest uses it too. Tests that decode pictures run with
 * the HostBitmaps shadow.
 */
package com.renlelia.qixin.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.HostBitmaps;
import com.renlelia.qixin.ImageVoiceJobTest;
import com.renlelia.qixin.Steps;
import com.renlelia.qixin.multiImageSelect.activity.MultiImageSelectorActivity;
import com.renlelia.qixin.multiImageSelect.activity.PreviewPicturesActivity;
import com.renlelia.qixin.ui.chat.ImagePreviewActivity;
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
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static com.renlelia.qixin.screens.Screens.assertShows;
import static com.renlelia.qixin.screens.Screens.tapTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // The plus panel needs a moment to show before its buttons are tapped.
        Screens.settle(chat, 500);
        return chat;
    }

    /** The camera app takes a picture into the file the app asked for and reports OK. */
    static void cameraTakesPicture(Activity caller, Intent capture) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the output file in EXTRA_OUTPUT; its path is where the picture must be
        // written.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(out.getPath());
        // The folder may not exist yet in the test's file system.
        photo.getParentFile().mkdirs();
        // A 64x48 picture filled with one colour, saved as JPEG at quality 90, is enough for the
        // next screen to load.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream os = new FileOutputStream(photo);
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        // An empty result intent: the caller reads the picture from the file it named.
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
        // Picks the take-photo choice in the dialog the camera button opened.
        Screens.tapText(Screens.lastDialog(), chat.getString(R.string.take_photo));
        // The capture intent the app sent to the outside camera.
        final Intent capture = Screens.takeOutsideIntent();
        CameraPhotoActivity edit = Screens.runTo(new Runnable() {
            public void run() {
                try {
                    cameraTakesPicture(chat, capture);
                } catch (Exception e) {
                    // A Runnable cannot throw checked exceptions, so any failure is rethrown
                    // unchecked.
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

        /**
         * Returns a content uri ending in the absolute hash of arg, so the same path always yields
         * the same uri; a null arg becomes the text "null" and still yields a uri.
         */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/"
                    + Math.abs(String.valueOf(arg).hashCode())));
            return out;
        }

        /** The pictures on the sd card's DCIM folder, newest first, in the columns asked for. */
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // listFiles gives null when DCIM does not exist.
            File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM").listFiles();
            // No projection or no folder gives a null cursor instead of an empty one.
            if (p == null || files == null) {
                return null;
            }
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            for (File f : files) {
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    // DATA gets the absolute path, DISPLAY_NAME the file name, and every other
                    // column the last-modified time in seconds; a file modified at 1700000000500
                    // ms gives 1700000000.
                    row[i] = MediaStore.Images.Media.DATA.equals(p[i]) ? f.getAbsolutePath()
                            : MediaStore.Images.Media.DISPLAY_NAME.equals(p[i]) ? f.getName() : f.lastModified() / 1000;
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * Every uri is reported as a JPEG image.
         */
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not kept: insert returns null and delete and update report no rows.
         */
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
        // Registered before the capture so the intent's file uri can be converted when the camera
        // is started.
        org.robolectric.Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY);
        final EditMyProfileActivity edit = ContactScreensTest.myProfile(AppSession.loginAs("zhangsan", "zs123456"));
        edit.findViewById(R.id.avatarView).performClick();
        Screens.settle(edit, 300);
        // The sheet's first row starts the camera capture taken next.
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
    @Config(shadows = HostBitmaps.class)
    public void previewPicturesFromTheImageSelector() throws Exception {
        org.robolectric.Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY);
        ChatActivity chat = chatPlus(AppSession.loginAs("zhangsan", "zs123456"));
        // The picture is created before the selector opens so its grid can list it.
        ImageVoiceJobTest.picture("p1.png");
        // the selector is left open: it ends the process on close
        final MultiImageSelectorActivity picker = tapTo(chat.findViewById(R.id.plus_photo), MultiImageSelectorActivity.class);
        // The grid fills in after the selector opens; waits up to 10 s for a first item.
        Steps.until(AppSession.current(), picker, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return ((android.widget.GridView) picker.findViewById(R.id.grid)).getCount() > 0;
            }
        });
        android.widget.GridView grid = (android.widget.GridView) picker.findViewById(R.id.grid);
        // Measuring and laying out the grid at 1080x1920 creates its child views, which
        // getChildAt(0) needs.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Selecting the first picture enables the preview button.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        PreviewPicturesActivity preview = tapTo(picker.findViewById(R.id.preview), PreviewPicturesActivity.class);
        assertShows(preview, R.id.pager, R.id.tv_send, R.id.original_btn);
        // The preview pages only the one picture selected.
        assertEquals(1, ((android.support.v4.view.ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    @Config(shadows = HostBitmaps.class)
    public void imagePreviewFromAnImageMessage() throws Exception {
        ChatActivity chat = Screens.myDevicesChat(AppSession.loginAs("zhangsan", "zs123456"));
        chat.findViewById(R.id.plus_photo).performClick();
        // Instead of using the selector, the test returns its result to the chat directly, with
        // one chosen path, using the selector's own launch intent.
        Activity picker = AppSession.await(MultiImageSelectorActivity.class, 5000);
        java.util.ArrayList<String> chosen = new java.util.ArrayList<String>();
        chosen.add(ImageVoiceJobTest.picture("p2.png").getAbsolutePath());
        shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) chat.findViewById(R.id.chat_messages_list);
        // A one-element array lets the condition below hand the found view out of the anonymous
        // class.
        final android.view.View[] image = new android.view.View[1];
        Steps.until(AppSession.current(), chat, 20000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Lays out the message list so the sent image's row exists before it is searched.
                Screens.laidOut(list);
                image[0] = list.findViewById(R.id.send_image);
                // The image view must also have its click listener, which it gets once the message
                // row is bound.
                return image[0] != null && image[0].hasOnClickListeners();
            }
        });
        ImagePreviewActivity preview = tapTo(image[0], ImagePreviewActivity.class);
        assertShows(preview, R.id.image_preview);
        // The preview loaded the picture into its image view.
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.image_preview)).getDrawable());
    }

    @Test
    public void scannerFromThePlusMenu() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ScannerActivity scan = Screens.runTo(new Runnable() {
            public void run() {
                // The scanner is picked from the plus menu by its string resource.
                Screens.plusMenu(main, R.string.scaner);
            }
        }, ScannerActivity.class);
        assertShows(scan, R.id.capture_preview, R.id.capture_crop_view);
    }

    @Test
    public void fileManagementFromTheChatBar() throws Exception {
        ChatActivity chat = Screens.myDevicesChat(AppSession.loginAs("zhangsan", "zs123456"));
        // The chat bar's file tab is opened with a touch instead of a click.
        FileManagementActivity files = Screens.touchTo(chat.findViewById(R.id.tab_file), FileManagementActivity.class);
        // no file exchanged with oneself yet: the screen shows its empty state
        assertShows(files, R.id.file_null_tips, R.id.file_null_text);
    }

    @Test
    public void simpleWebViewFromTheRegisterAgreement() throws Exception {
        // The login screen, reached without logging in.
        AccountDirectLoginActivity login = AppSession.openLoginScreen();
        AccountInputPhoneActivity phone = tapTo(login.findViewById(R.id.register_text), AccountInputPhoneActivity.class);
        // The agreement link on the phone-number screen opens the simple web screen.
        SimpleWebViewActivity web = tapTo(phone.findViewById(R.id.agreement), SimpleWebViewActivity.class);
        assertShows(web, R.id.webview);
    }
}
