/*
 * Builds its own children in code. A full-size hint text sits in the FrameLayout with a hidden row
 * over it holding a single-line input and a close button. opened decides which of the two is
 * shown. openSearch and closeSearch both return early when already in their target state, so each
 * listener callback fires once per change. Opening focuses the input and asks the input method to
 * show the keyboard. Closing first clears the text, which the SearchTextWatcher attached at build
 * time also sees, and then reports onSearchClose.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.xyjt.R;

/**
 * A search bar. Closed, it shows a hint; tapping it opens the search field (onSearchOpen), and
 * every edit is reported through SearchTextWatcher. The close button clears the text and reports
 * onSearchClose.
 */
public class JeSearchViewLayout extends FrameLayout {

    /**
     * Package-visible, and may be null; every call through it checks for null first.
     */
    SearchViewListener listener;

    private TextView hintView;
    private LinearLayout searchBar;
    private EditText searchInput;
    private ImageButton closeButton;
    /**
     * Must match which child is visible. Only openSearch and closeSearch change it, together with
     * the visibilities.
     */
    private boolean opened = false;

    public JeSearchViewLayout(Context context) {
        this(context, null);
    }

    public JeSearchViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JeSearchViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        hintView = new TextView(context);
        hintView.setText(R.string.je_search_hint);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        hintView.setTextColor(0xFF888888);
        // The hint fills the whole layout, so a tap anywhere on the closed bar opens the search.
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        searchInput = new EditText(context);
        searchInput.setSingleLine(true);
        searchInput.setHint(R.string.je_search_hint);
        // The watcher is attached before any text is set and gets the layout itself, so it sees
        // every edit, including the clearing done in closeSearch.
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        // Width 0 with weight 1 gives the input all the space the close button leaves.
        searchBar.addView(searchInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Colour 0 is fully transparent, so only the icon shows.
        closeButton.setBackgroundColor(0);
        closeButton.setContentDescription(context.getString(R.string.cancel));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchBar.addView(closeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, in line with opened being false.
        searchBar.setVisibility(View.GONE);
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public boolean isSearchOpen() {
        return opened;
    }

    public void openSearch() {
        if (opened) {
            return;
        }
        opened = true;
        hintView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        // Focus comes first, because the input method shows the keyboard for a focused view.
        // SHOW_IMPLICIT makes this a request, not a forced show.
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
        if (listener != null) {
            listener.onSearchOpen();
        }
    }

    public void closeSearch() {
        if (!opened) {
            return;
        }
        opened = false;
        // The text is cleared while the bar is still open, so the watcher sees the empty text
        // before onSearchClose is reported.
        searchInput.setText("");
        searchBar.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onSearchClose();
        }
    }
}
