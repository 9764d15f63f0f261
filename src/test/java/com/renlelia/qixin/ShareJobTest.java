package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: another app shares text into the app (ACTION_SEND): pick lisi, confirm, lisi gets it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    PlainXmppClient lisi;

    @After
    public void close() {
        if (lisi != null) {
            lisi.close();
        }
    }

    @Test
    public void sharedTextGoesToThePickedPerson() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "看看这篇文章 http://news.example/1")
                .setClass(main, ForwardMemberActivity.class);
        main.startActivity(share);
        final ForwardMemberActivity fwd = AppSession.await(ForwardMemberActivity.class, 10000);

        EditText search = (EditText) fwd.findViewById(R.id.forward_search_edit);
        long t = android.os.SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        search.setText("lisi");
        Steps.until(AppSession.current(), fwd, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return RoomJobTest.findText(fwd.findViewById(R.id.forward_picker_list), "李四") != null;
            }
        });
        RoomJobTest.tapText(fwd.findViewById(R.id.forward_picker_list), "李四");
        shadowOf(Looper.getMainLooper()).idle();
        RoomJobTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fwd.getString(R.string.ok));

        standin.server.Xml.El got = null;
        long end = System.currentTimeMillis() + 10000;
        while (got == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(fwd, 100);
            got = lisi.await("message", "看看这篇文章", 10);
        }
        assertNotNull("lisi gets the shared text", got);
    }
}
