/*
 * Shows a light list dialog of row names and reports the tapped row's index. When the rows were
 * built from string resource ids, it also reports the paired id. Rows come either as plain strings
 * or as an int array of string resource ids, which resolveNames turns into display text. A
 * listener set through either setListener overload receives the tap, and the
 * ContextMenuDialogListener form maps the index back to the row's name. Mode 0 adds a cancel
 * button.
 */
package com.renlelia.qixin.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.xyjt.R;

public class ContextMenuDialog extends MaterialDialog {
    private static int defaultTheme = R.style.commonDialog;

    private Context context;
    private Toast toast;

    String title;
    String[] items;
    /**
     * Null when the dialog was built from plain strings; the second value passed to onPairChanged
     * is then -1.
     */
    int[] itemValues;
    /**
     * Only one listener is kept. Each setListener call replaces the previous one, including one
     * wrapped from a ContextMenuDialogListener.
     */
    PairListener listener;
    int mode = -1;  // 0: adds a cancel button

    public ContextMenuDialog(Context context, String title, String[] items, int mode) {
        super(new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(title)
                .items(items)
                .negativeText(mode == 0 ? context.getString(R.string.cancel) : null));

        this.context = context;
        this.title = title;
        this.items = items;
        this.mode = mode;

        setupButtons();
    }

    public ContextMenuDialog(Context context, String title, int[] values, int mode) {
        // This call runs setupButtons before itemValues is assigned. That still works because the
        // item callback reads itemValues only when a row is tapped.
        this(context, title, resolveNames(context, values), mode);

        this.itemValues = values;
    }

    public void setListener(PairListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the tapped row by its shown name.
     */
    public void setListener(final ContextMenuDialogListener listener) {
        // index1 indexes into items, the array shown as rows, so the reported name is the label
        // the user saw.
        this.listener = new PairListener() {
            @Override
            public void onPairChanged(int index1, int index2) {
                listener.onItemSelect(items[index1]);
            }
        };
    }

    /**
     * Receives the name of the tapped row.
     */
    public interface ContextMenuDialogListener {
        void onItemSelect(String tag);
    }

    /**
     * Keeps the input order: values {a, b}, whose strings read "Copy" and "Delete", give {"Copy",
     * "Delete"}, and an empty array gives an empty list. Each id must name a string resource, or
     * getString throws.
     */
    private static String[] resolveNames(Context context, int[] values) {
        int length = values.length;
        String[] names = new String[length];
        for (int i = 0; i < length; ++i) {
            names[i] = context.getResources().getString(values[i]);
        }

        return names;
    }

    private void setupButtons() {
        MaterialDialog.Builder builder = getBuilder()
                .itemsCallback(new ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        if (listener != null) {
                            // Example: for a dialog built from two resource ids, tapping the
                            // second row calls onPairChanged(1, itemValues[1]).
                            if (itemValues != null) {
                                // when construct with resource id array
                                listener.onPairChanged(i, itemValues[i]);
                            } else {
                                // when construct with string array
                                listener.onPairChanged(i, -1);
                            }
                        }
                    }
                });

        if (mode == 0) {
            builder.negativeText(R.string.cancel);
            builder.callback(new ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    showToast("Positive!");
                }

                @Override
                public void onNeutral(MaterialDialog materialDialog) {
                    showToast("Neutral");
                }

                @Override
                public void onNegative(MaterialDialog materialDialog) {
                    showToast("Negative…");
                }
            });
        }
    }

    private void showToast(String message) {
        // Cancels any toast still showing, so repeated taps replace it instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
