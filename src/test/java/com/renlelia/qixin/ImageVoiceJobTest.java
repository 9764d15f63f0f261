/*
 * Drives the chat screen as zhangsan and checks what reaches lisi, a plain XMPP client logged in
 * to the same session's server. The main test sends a gallery picture and a held-down voice note,
 * plays the note back, and then has lisi send the picture back into the chat. The two smaller
 * tests swap in MediaRecorder shadows whose prepare or stop throws, and check how the record
 * button copes with each. awaitMessage switches between short checks of lisi's inbox and short
 * runs of the app, so both sides make progress. The lisi field links the main test to close, which
 * runs after every test.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renlelia.qixin.multiImageSelect.activity.MultiImageSelectorActivity;
import com.renlelia.qixin.record.RecordButton;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image picked from the gallery and a held-down voice message reach lisi through the file server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostBitmaps.class)
public class ImageVoiceJobTest {

    /**
     * Only the main test sets this field; in the other tests it stays null, and close checks for
     * that.
     */
    PlainXmppClient lisi;

    @After
    public void close() {
        // Null when the test never got as far as connecting lisi.
        if (lisi != null) {
            lisi.close();
        }
    }

    /** A real PNG on the sd card, as the camera would have left it. */
    public static File picture(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs returns false when the directory already exists, and the result is ignored.
        dir.mkdirs();
        File f = new File(dir, name);
        // A 400×300 black image with one blue pixel per column: column x gets row x % 300, so the
        // diagonal wraps once, and x = 350 lands on row 50.
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            img.setRGB(x, x % 300, 0x3366cc);
        }
        // Written with the host's ImageIO, so the app's decoders get a real PNG file.
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    public void imageAndVoiceGoOutThroughTheFileServer() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        ChatActivity chat = ChatJobTest.openChat(main, lisi.jid);

        // plus → photo opens the picker; the picker hands back the chosen picture
        chat.findViewById(R.id.plus_photo).performClick();
        // Waits up to 5 s for the picker screen; its intent is the one the chat started it with.
        Activity picker = AppSession.await(MultiImageSelectorActivity.class, 5000);
        assertNotNull(picker);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture("p1.png").getAbsolutePath());
        // Robolectric matches the picker's intent to the chat's pending request and hands the
        // result, with the chosen path, to the chat's onActivityResult.
        shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
        // mimeType 1 is the image message. The upload through the file server comes first, so this
        // gets a 20 s budget.
        Xml.El image = awaitMessage(chat, "<mimeType>1</mimeType>", 20000);
        assertNotNull("lisi gets the image message", image);

        // hold the voice button for a little over a second (the microphone fills the recorder's file)
        RecordButton record = voiceButton(chat);
        long t = SystemClock.uptimeMillis();
        // The down and up events share downTime t, and the up event's time is t + 1200, matching
        // the real sleep below.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The shadowed recorder writes nothing, so the test reads the output path from the
        // button's private AudioRecorder and fills the file itself: an AMR header line and 1600
        // zero bytes.
        java.lang.reflect.Field f = RecordButton.class.getDeclaredField("audioRecorder");
        f.setAccessible(true);
        String path = ((com.renlelia.qixin.record.AudioRecorder) f.get(record)).getFilePath();
        FileOutputStream out = new FileOutputStream(path);
        out.write("#!AMR\n".getBytes("US-ASCII"));
        out.write(new byte[1600]);
        out.close();
        // Real time passes as well as event time, so the press lasts over a second by either
        // clock.
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        Xml.El voice = awaitMessage(chat, "<mimeType>2</mimeType>", 20000);
        assertNotNull("lisi gets the voice message", voice);
        // The voice message must name an .amr file.
        assertTrue(voice.toString().contains(".amr"));

        // zhangsan plays his voice message to its end, then taps it once more
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) chat.findViewById(R.id.chat_messages_list);
        // Lays out the list so its rows exist and the voice icon can be found.
        MainScreensTest.layout(list);
        View icon = list.findViewById(R.id.chat_msg_voice);
        View balloon = icon;
        // Climbs from the icon to its balloon ancestor, which takes the click. This needs a
        // balloon above the icon.
        while (balloon.getId() != R.id.balloon) {
            balloon = (View) balloon.getParent();
        }
        // Gives the message's file a 500 ms duration and no preparation delay. The one-second idle
        // after the first tap therefore lets playback reach its end before the second tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((NonTextMessage) icon.getTag()).getFilepath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        balloon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        balloon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // lisi sends the picture back: it shows as one more row of the chat
        int before = list.getAdapter().getItemCount();
        String x = image.toString();
        // Cuts the whole <x …>…</x> element out of the received image message (the + 4 keeps
        // "</x>"). The id inside is replaced with back1, so lisi's message does not reuse the id
        // of zhangsan's.
        x = x.substring(x.indexOf("<x "), x.indexOf("</x>") + 4).replaceFirst("<id>[^<]*</id>", "<id>back1</id>");
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='img2'><body>a non-text message</body>" + x + "</message>");
        long end = System.currentTimeMillis() + 10000;
        // Runs the app in short steps for up to 10 s, stopping as soon as a row is added.
        while (list.getAdapter().getItemCount() == before && System.currentTimeMillis() < end) {
            AppSession.current().follow(chat, 200);
        }
        assertTrue("the received image is shown", list.getAdapter().getItemCount() > before);
    }

    /** Allows the microphone and switches the chat's input to voice: its hold-to-talk button. */
    static RecordButton voiceButton(ChatActivity chat) {
        // Grants the microphone permission before the input switches to voice, so the button's
        // permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        chat.findViewById(R.id.chat_voice_btn).performClick();
        return (RecordButton) chat.findViewById(R.id.btn_record);
    }

    /** A recorder whose output cannot be opened, so prepare fails as on a device. */
    @Implements(MediaRecorder.class)
    public static class UnpreparableRecorder {
        @Implementation
        protected void prepare() throws IOException {
            // Every prepare throws, whatever the output file.
            throw new IOException("prepare failed.");
        }
    }

    @Test
    @Config(shadows = {HostBitmaps.class, UnpreparableRecorder.class})
    public void voiceThatCannotBeRecordedIsNotShownAsRecording() throws Exception {
        ChatActivity chat = ChatJobTest.openChat(AppSession.loginAs("zhangsan", "zs123456"), "lisi@xyjt.local");
        RecordButton record = voiceButton(chat);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Read while the finger is still down: the recording dialog must not be showing, and the
        // label must still read press-to-speak.
        boolean showing = ShadowDialog.getLatestDialog().isShowing();
        String label = record.getText().toString();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        // the user is told at once, and the button is idle again while still held
        assertEquals(chat.getString(R.string.check_the_record_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(showing);
        assertEquals(chat.getString(R.string.press_to_speak), label);
    }

    /** A recorder that captured almost nothing, so stop fails as on a device. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Every stop throws; the test checks that the recorder is still released afterwards.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = {HostBitmaps.class, EmptyRecorder.class})
    public void aBriefTapReleasesTheRecorder() throws Exception {
        ChatActivity chat = ChatJobTest.openChat(AppSession.loginAs("zhangsan", "zs123456"), "lisi@xyjt.local");
        RecordButton record = voiceButton(chat);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 100 ms press, much shorter than the main test's 1200 ms.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Reaches the MediaRecorder through two private fields: the button's audioRecorder, then
        // its recorder.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(record, "audioRecorder"), "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    /** Follows the app until lisi has a message containing text; null after millis. */
    Xml.El awaitMessage(Activity top, String text, long millis) throws Exception {
        // The deadline is by wall clock, and the last step may run past it by one step.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // A brief check of lisi's inbox for a message containing text; after that the app runs
            // for a step so it can send.
            Xml.El m = lisi.await("message", text, 10);
            if (m != null) {
                return m;
            }
            AppSession.current().follow(top, 200);
        }
        return null;
    }
}
