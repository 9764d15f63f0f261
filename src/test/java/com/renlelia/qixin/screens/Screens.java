package com.renlelia.qixin.screens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

/** Test helper for the screen tests: tap what the app wires and wait for the screen it opens. */
final class Screens {

    private Screens() {
    }

    /** Taps v and follows the app until a screen of cls opens (after the tap). */
    static <T extends Activity> T tapTo(View v, Class<T> cls) throws InterruptedException {
        int from = AppSession.current().screens.size();
        assertNotNull("nothing to tap on the way to " + cls.getSimpleName(), v);
        v.performClick();
        settleView(v.getRootView(), 800);
        return cls.cast(AppSession.awaitAny(from, 15000, cls));
    }

    /** A finger tap (down, up) on v, for the views that act on touches (ripples) rather than clicks. */
    static <T extends Activity> T touchTo(View v, Class<T> cls) throws InterruptedException {
        int from = AppSession.current().screens.size();
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settleView(v.getRootView(), 800);
        return cls.cast(AppSession.awaitAny(from, 15000, cls));
    }

    /** Same as settle for a view tree (e.g. a ripple that clicks once its animation ends). */
    static void settleView(View root, long millis) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's tap (e.g. a menu item or a list row handler) and waits for cls. */
    static <T extends Activity> T runTo(Runnable tap, Class<T> cls) throws InterruptedException {
        int from = AppSession.current().screens.size();
        tap.run();
        return cls.cast(AppSession.awaitAny(from, 15000, cls));
    }

    /** Lays the list out (as the screen draws it) so its rows exist. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The row of a list whose view carries the id (rows bound with their item's id). */
    static View rowWithId(RecyclerView rv, int id) {
        laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).getId() == id) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + rv.getResources().getResourceEntryName(id));
    }

    /** The row at an adapter position. */
    static View rowAt(RecyclerView rv, int position) {
        laidOut(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    /** The screen is open, not closing, and shows each of the views. */
    static void assertShows(Activity a, int... ids) {
        assertFalse(a.getClass().getSimpleName() + " closed", a.isFinishing());
        for (int id : ids) {
            View v = a.findViewById(id);
            String name = a.getResources().getResourceEntryName(id);
            assertNotNull(a.getClass().getSimpleName() + " has no " + name, v);
            assertTrue(a.getClass().getSimpleName() + " hides " + name, v.isShown());
        }
    }

    /** Lets the screen's animations run: time goes on by millis and the screen draws its frames. */
    static void settle(Activity a, long millis) {
        View decor = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the toolbar's menu button, as the user does. */
    static void openDrawer(MainActivity main) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(main, 1000);
        assertTrue("drawer not open", ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    /** Taps a view in the open drawer; the drawer closes and then opens the screen. */
    static <T extends Activity> T drawerTap(MainActivity main, View v, Class<T> cls) throws InterruptedException {
        int from = AppSession.current().screens.size();
        v.performClick();
        settle(main, 1000);
        return cls.cast(AppSession.awaitAny(from, 15000, cls));
    }

    /** Opens the drawer's row (the drawer acts on it once it has closed). */
    static <T extends Activity> T drawerTo(MainActivity main, int rowId, Class<T> cls) throws InterruptedException {
        openDrawer(main);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.custom_menu_view);
        return drawerTap(main, rowWithId(menu, rowId), cls);
    }

    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the row or button showing text under root (a list row through its list, as a tap does). */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("nothing shows " + text, v);
        while (v != null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing taps " + text);
    }

    static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.widget.AdapterView || root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The view of the dialog shown last. */
    static View lastDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d.getWindow().getDecorView();
    }

    /** The toolbar's "+" of the main screen opens its popup; taps the popup's entry with the text. */
    static void plusMenu(MainActivity main, int textRes) {
        View toolbar = main.findViewById(R.id.toolbar);
        View add = findDescribed(toolbar, main.getString(R.string.str_buttonadd));
        assertNotNull("no + in the toolbar", add);
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertNotNull("no + popup", popup);
        tapText(popup.getContentView(), main.getString(textRes));
    }

    static View findDescribed(View root, String desc) {
        if (root instanceof android.widget.ImageView && desc.contentEquals(String.valueOf(root.getContentDescription()))
                && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View t = findDescribed(g.getChildAt(i), desc);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The chat with oneself ("my devices" in the drawer). */
    static com.renlelia.qixin.ui.chat.ChatActivity myDevicesChat(MainActivity main) throws InterruptedException {
        return drawerTo(main, R.id.my_devices, com.renlelia.qixin.ui.chat.ChatActivity.class);
    }

    /** Takes the intent the app handed to another app (camera, gallery) off the start queue. */
    static android.content.Intent takeOutsideIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }
}
