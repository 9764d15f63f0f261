/*
 * Switches a RelativeLayout between its content, a centered loading spinner and an error message.
 * initLayout adds the spinner overlay and an error TextView, both tagged, and the addView override
 * keeps those tags out of childViews. Every other child joins childViews. setState shows or hides
 * the two overlays and toggles childViews, skipping any view whose id is in the exception list.
 * Only the constructors taking AttributeSet run initLayout.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgressLayout extends RelativeLayout {

    private View progressView;
    private TextView errorView;
    /**
     * Content children in the order they were added; these are the only views
     * setChildrenVisibility touches.
     */
    private List<View> childViews = new ArrayList<View>();
    /**
     * Starts as CONTENT; setState stores the state most recently requested.
     */
    private State state = State.CONTENT;

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, com.renlelia.qixin.R.styleable.ProgressLayout);
        // Reads index 0 of the ProgressLayout styleable as a resource id, default 0, and uses it
        // as the spinner overlay's background.
        int background = array.getResourceId(0, 0);
        array.recycle();

        LinearLayout frameLayout = new LinearLayout(getContext());
        frameLayout.setGravity(Gravity.CENTER);
        frameLayout.setBackgroundResource(background);
        RelativeLayout.LayoutParams fillParentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ProgressBar progressBar = new ProgressBar(getContext());
        frameLayout.addView(progressBar);
        progressView = frameLayout;
        // The tag is set before addView so the override sees it and leaves the overlay out of
        // childViews.
        progressView.setTag("ProgressLayout.TAG_PROGRESS");
        addView(progressView, fillParentParams);
        // Both overlays start hidden, matching the initial CONTENT state.
        progressView.setVisibility(View.GONE);

        errorView = new TextView(getContext());
        errorView.setTag("ProgressLayout.TAG_ERROR");
        RelativeLayout.LayoutParams centerInParentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerInParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(errorView, centerInParentParams);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads route through this one, so children inflated from
        // XML are tracked here too.
        super.addView(child, index, params);
        // A null tag, or any tag other than the two overlay strings, counts as content.
        if (child.getTag() == null || !(child.getTag().equals("ProgressLayout.TAG_PROGRESS") || child.getTag().equals("ProgressLayout.TAG_ERROR"))) {
            childViews.add(child);
        }
    }

    // API
    public void showProgress() {
        // An empty exception list means every content child is hidden.
        setState(State.PROGRESS, null, Collections.<Integer>emptyList());
    }

    public void showContent() {
        setState(State.CONTENT, null, Collections.<Integer>emptyList());
    }

    public void showContent(List<Integer> exceptionViewIds) {
        setState(State.CONTENT, null, exceptionViewIds);
    }

    /**
     * errorMsg is read only for ERROR. exceptionViewIds must be non-null whenever childViews has
     * entries, because contains is called on it.
     */
    public void setState(State state, String errorMsg, List<Integer> exceptionViewIds) {
        this.state = state;
        switch(state) {
            case CONTENT:
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                setChildrenVisibility(true, exceptionViewIds);
                break;
            case PROGRESS:
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                setChildrenVisibility(false, exceptionViewIds);
                break;
            case ERROR:
                // A null or empty message falls back to the unknown_error string.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorView.setText(R.string.unknown_error);
                } else {
                    errorView.setText(errorMsg);
                }
                errorView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                setChildrenVisibility(false, exceptionViewIds);
                break;
        }
    }

    public State getState() {
        return this.state;
    }

    private void setChildrenVisibility(boolean visible, List<Integer> exceptionViewIds) {
        for (View childView : childViews) {
            // Matching is by view id. Example: showContent with a list holding one child's id
            // shows every other child and leaves that one as it was.
            if (!exceptionViewIds.contains(childView.getId())) {
                childView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public enum State {
        CONTENT,
        PROGRESS,
        ERROR
    }
}
