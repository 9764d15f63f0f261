/*
 * Drives the QR scanner end to end: it logs in, opens the scanner from the toolbar "+" popup,
 * creates the preview surface by hand, and feeds the camera one frame that holds a QR code. It
 * then advances the main looper until the expected screen appears in ProgramStart.screens, the
 * ordered list of opened screens. The test scans two codes. A server URL must open the browser
 * screen with its fragment dropped and a userIdentify parameter added to the query. Plain text
 * must appear on the result screen.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ProgramStart;
import com.renlelia.qixin.Steps;
import com.renlelia.qixin.Ui;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "+" → scan; a code holding a URL opens the browser (with the user's identity), other text the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @Test
    public void scannedUrlOpensTheBrowserAndTextTheResultScreen() throws Exception {
        // the device plays its sounds (the scanner's beep lasts 200 ms)
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                // Every data source reports a 200 ms duration with no delay, so the MediaPlayer
                // that plays the scanner's beep has media info for its source under the shadow.
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // The code text is the test server's own address, with the query app=oa and a fragment
        // after it.
        String url = AppSession.current().server.baseUrl() + "/pages/webapp.html?app=oa#chat_redirect";
        Activity opened = scan(main, url, WebViewActivity.class);
        // Compared with the scanned text, the fragment is gone and userIdentify is appended to the
        // existing query with "&".
        assertEquals(AppSession.current().server.baseUrl() + "/pages/webapp.html?app=oa&userIdentify=standin-user-identify",
                opened.getIntent().getStringExtra("url"));

        // Plain text that is not a URL and has non-ASCII characters; it survives the round trip
        // only because frame encodes with the UTF-8 hint.
        opened = scan(main, "工号 A1024 张三", ScannerResultActivity.class);
        assertEquals("工号 A1024 张三", ((TextView) opened.findViewById(R.id.show_text)).getText().toString());
    }

    /** Opens the scanner from the "+" menu, shows it a QR code of text, returns the screen that follows. */
    private static Activity scan(MainActivity main, String text, Class<? extends Activity> next) throws Exception {
        ProgramStart ps = AppSession.current();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        MenuItem add = null;
        // Keeps the last item whose title matches the "+" label, since the loop does not stop at
        // the first match.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (main.getString(R.string.str_buttonadd).equals(String.valueOf(toolbar.getMenu().getItem(i).getTitle()))) {
                add = toolbar.getMenu().getItem(i);
            }
        }
        // The "+" item acts through its action view, so clicking that view opens the popup, not
        // selecting the menu item.
        add.getActionView().performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = Steps.find(popup.getContentView(), RecyclerView.class);
        // Taken before the tap, so awaitAny looks only at screens opened afterwards.
        int from = ps.screens.size();
        // The scan entry is taken as the popup list's last row, and the tap goes to the row's
        // first ImageView.
        Steps.find(Ui.rowAt(items, items.getAdapter().getItemCount() - 1), ImageView.class).performClick();
        ScannerActivity scanner = (ScannerActivity) AppSession.awaitAny(from, 10000, ScannerActivity.class);
        // the system creates the preview surface
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder never calls its own callbacks, so each registered callback is told the
        // surface exists, as the system would tell it.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // the camera delivers a frame with the code inside the viewfinder
        Field f = scanner.cameraManager.getClass().getDeclaredField("camera");
        // The camera is in a private field of the camera manager, so reflection is needed to reach
        // it for the shadow.
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner.cameraManager);
        Camera.Size size = scanner.cameraManager.getPreviewSize();
        // The frame has the preview's size and puts the code inside the scanner's framing rect,
        // where the scanner looks for it.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height, scanner.getFramingRect()));
        // Taken again here, so a screen opened before the frame cannot satisfy the wait.
        from = ps.screens.size();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 200 ms, enough for the 200 ms beep, then lets the
            // decode result reach the scanner.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            ps.follow(scanner, 100);
            // Searches newest first, back to the mark, and returns the latest screen of the wanted
            // class.
            for (int i = ps.screens.size() - 1; i >= from; i--) {
                if (next.isInstance(ps.screens.get(i))) {
                    return ps.screens.get(i);
                }
            }
        }
        throw new AssertionError("no " + next.getSimpleName() + " after the scan");
    }

    /**
     * A W x H camera frame (YUV, landscape) that, turned upright as the scanner turns it, shows
     * the QR code of text in the middle of the viewfinder rect.
     */
    static byte[] frame(String text, int w, int h, Rect rect) throws Exception {
        // A 4:2:0 frame holds a w*h luma plane plus half as many chroma bytes; the code is drawn
        // only into the luma part.
        byte[] data = new byte[w * h * 3 / 2];
        // All white to start, so only the dark modules drawn below are 0.
        java.util.Arrays.fill(data, (byte) 0xFF);
        // The code takes 90% of the rect's shorter side, for example a 600x600 rect gives side
        // 540.
        int side = Math.min(rect.width(), rect.height()) * 9 / 10;
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints =
                new java.util.EnumMap<com.google.zxing.EncodeHintType, Object>(com.google.zxing.EncodeHintType.class);
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        // The matrix is side by side pixels and already includes the code's quiet zone; the UTF-8
        // hint keeps non-ASCII text intact.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        // The code is centred on the rect; for a centre of (540, 900) and side 540, left is 270
        // and top is 630.
        int left = rect.centerX() - side / 2;
        int top = rect.centerY() - side / 2;
        for (int r = 0; r < side; r++) {
            for (int c = 0; c < side; c++) {
                // BitMatrix.get takes x (column) first, then y (row).
                if (m.get(c, r)) {
                    // upright pixel (col, row) comes from frame pixel x = row, y = h - 1 - col
                    int col = left + c;
                    int row = top + r;
                    // For w=1920 and h=1080, upright pixel (270, 630) lands at x=630, y=809, so at
                    // index 630 + 809*1920 = 1553910.
                    data[row + (h - 1 - col) * w] = 0;
                }
            }
        }
        return data;
    }
}
