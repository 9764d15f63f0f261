/*
 * Casts the results of findViewById and inflate to the View type the caller's variable expects, so
 * call sites need no cast. Because the cast is unchecked, a wrong type fails with a
 * ClassCastException at the caller's assignment.
 */
package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Typed findViewById and inflation helpers.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Same lookup as findView(View, int) under another name.
     */
    public static <T extends View> T findById(View parent, int id) {
        return findView(parent, id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(Context context, int layout, ViewGroup parent, boolean attach) {
        // With attach true, inflate returns parent rather than the new root, so T must then match
        // the parent's type.
        return (T) LayoutInflater.from(context).inflate(layout, parent, attach);
    }

    /** Inflates the layout into parent and returns parent. */
    public static View inflateInto(Context context, int layout, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, true);
    }
}
