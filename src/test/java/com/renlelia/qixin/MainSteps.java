package com.renlelia.qixin;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

/** Test helper: what a user does on the main screen (drawer rows). */
public final class MainSteps {

    private MainSteps() {
    }

    /** Opens the drawer, taps the row with this id, and lets the drawer finish closing (no frames run here). */
    public static void drawerItem(MainActivity main, int id) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        View row = main.findViewById(R.id.navi_fragment_container).findViewById(id);
        row.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** A finger tap (down, up) in the middle of v, then the looper runs on past the tap's ripple. */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Taps the main screen's tab that shows a fragment of this class; returns that fragment. */
    public static <T extends android.support.v4.app.Fragment> T tab(MainActivity main, Class<T> cls) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager);
        com.renlelia.qixin.ui.widget.FragmentPagerAdapter adapter = (com.renlelia.qixin.ui.widget.FragmentPagerAdapter) pager.getAdapter();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) main.findViewById(R.id.tabs);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (cls.isInstance(adapter.getItem(i))) {
                tabs.getTabAt(i).select();
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return cls.cast(adapter.getItem(i));
            }
        }
        throw new AssertionError("no tab with " + cls.getSimpleName());
    }

    /** Lays the list out tall enough to show every row; returns the row (item view) showing text, or null. */
    public static View row(android.support.v7.widget.RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (hasText(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Follows the app until the list shows a row with text; returns that row. */
    public static View untilRow(ProgramStart ps, final android.support.v7.widget.RecyclerView rv, final String text,
            long millis) throws Exception {
        Steps.until(ps, (android.app.Activity) rv.getContext(), millis, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return row(rv, text) != null;
            }
        });
        return row(rv, text);
    }

    public static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())
                && v.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The position of the list row showing text (from the list's adapter), or -1. */
    public static int listRow(android.widget.AbsListView lv, String text) {
        android.widget.ListAdapter a = (android.widget.ListAdapter) lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (hasText(a.getView(i, null, lv), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Follows the app until the list shows a row with text, then taps it. */
    public static void tapListRow(ProgramStart ps, final android.widget.AbsListView lv, final String text, long millis)
            throws Exception {
        Steps.until(ps, (android.app.Activity) lv.getContext(), millis, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return listRow(lv, text) >= 0;
            }
        });
        int i = listRow(lv, text);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
    }

    /** Contacts tab → the team → top department → department → the member's card. */
    public static com.renlelia.qixin.ui.OfficeVcardActivity colleagueCard(MainActivity main, String department,
            String name) throws Exception {
        ProgramStart ps = AppSession.current();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) tab(main,
                com.renlelia.qixin.ui.fragment.MultipleContactFragment.class).getView().findViewById(R.id.recyclerView);
        untilRow(ps, list, "示例公司", 10000).performClick();
        com.renlelia.qixin.ui.OrgContactActivity org = AppSession.await(com.renlelia.qixin.ui.OrgContactActivity.class, 10000);
        android.widget.ListView tree = (android.widget.ListView) org.findViewById(R.id.official_tree_list);
        tapListRow(ps, tree, "示例公司", 10000);
        tapListRow(ps, tree, department, 10000);
        tapListRow(ps, (android.widget.ListView) org.findViewById(R.id.official_contact_list), name, 10000);
        return AppSession.await(com.renlelia.qixin.ui.OfficeVcardActivity.class, 10000);
    }
}
