package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.xyjt.R;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the drawer's menu, a list row by its id, the intents the app starts. */
public final class Ui {

    private Ui() {
    }

    /** The drawer's menu of the main screen (its rows call onMenuItemClick with their id). */
    public static NavigationFragment drawer(MainActivity main) {
        return (NavigationFragment) main.getSupportFragmentManager().findFragmentById(R.id.navi_fragment_container);
    }

    /** Lays out the list as a 1080x1920 screen would and returns the row with that view id. */
    public static View row(Activity a, int listId, int rowId) {
        RecyclerView rv = (RecyclerView) a.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        View row = rv.findViewById(rowId);
        if (row == null) {
            throw new AssertionError("no row " + a.getResources().getResourceEntryName(rowId));
        }
        return row;
    }

    /** The first row of the list that holds a view with that id. */
    public static View rowWith(Activity a, int listId, int childId) {
        RecyclerView rv = (RecyclerView) a.findViewById(listId);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rowAt(rv, i);
            if (row.findViewById(childId) != null) {
                return row;
            }
        }
        throw new AssertionError("no row with " + a.getResources().getResourceEntryName(childId));
    }

    /** The row at that position of the list, laid out as a 1080x1920 screen would. */
    public static View rowAt(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the screen, laid out as a 1080x1920 screen, shows a text view with that text. */
    public static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    /** Whether the view or one of its children is a visible text view with that text. */
    public static boolean find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (find(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the next activity intent the app started (before ProgramStart.follow opens it). */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
