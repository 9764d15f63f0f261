/*
 * Builds a toolbar whose navigation button, title, subtitle and right-hand views are its own child
 * views, placed in the containers the base class prepares. The title alignment attribute picks
 * where the title layout goes: LEFT inflates it into the center container, CENTER into the
 * background container. The navigation and title setters and getters use these child views when
 * they exist, and otherwise fall back to the stock Toolbar behaviour.
 */
package com.renlelia.qixin.ui.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

public class GzbExtToolBar extends GzbToolBarBase {
    
    private GzbNavigationButton navigationButton;
    
    private LinearLayout rightContainerLayout;
    
    private TextView titleView;
    
    private TextView subtitleView;
    
    /**
     * Read in initViews before the container setup callbacks run, because setupCenterContainer and
     * setupBackgroundContainer switch on it; no field here has an initializer, so values assigned
     * during the superclass constructor are not overwritten afterwards.
     */
    private TitleAlign titleAlign;
    
    public GzbExtToolBar(Context context) {
        super(context);
    }
    
    public GzbExtToolBar(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GzbExtToolBar(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void initViews(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, com.renlelia.qixin.R.styleable.GzbExtToolBar);
        // Index 0 of the styleable array holds the alignment; a missing attribute yields LEFT, and
        // fromValue also maps any unknown number to LEFT.
        titleAlign = TitleAlign.fromValue(ta.getInt(0, TitleAlign.LEFT.getValue()));
        ta.recycle();
        // Must come after the alignment read: the base initViews inflates the layout and calls
        // each setup method, and those depend on titleAlign.
        super.initViews(attrs, defStyleAttr);
        // Zero content insets on both sides keep the stock Toolbar from insetting the custom
        // containers.
        setContentInsetsAbsolute(0, 0);
    }
    
    @Override
    protected void setupLeftContainer(ViewGroup leftContainer) {
        navigationButton = (GzbNavigationButton) ViewUtils.inflate(getContext(), R.layout.gzb_layout_navigation_btn, leftContainer, false);
        leftContainer.addView(navigationButton);
    }
    
    @Override
    protected void setupCenterContainer(ViewGroup centerContainer) {
        // Only LEFT inflates here, and for CENTER the title views come from
        // setupBackgroundContainer, so exactly one of the two methods assigns titleView and
        // subtitleView.
        switch (titleAlign) {
            case LEFT:
                ViewUtils.inflateInto(centerContainer.getContext(), R.layout.gzb_layout_toolbar_left_title, centerContainer);
                titleView = (TextView) ViewUtils.findView(centerContainer, R.id.action_bar_title);
                subtitleView = (TextView) ViewUtils.findView(centerContainer, R.id.action_bar_subtitle);
                break;
            default:
        }
    }
    
    @Override
    protected void setupRightContainer(ViewGroup rightContainer) {
        ensureRightContainer();
        // The lazily built row is placed in the container here; any views added earlier through
        // addRightView are already inside it.
        rightContainer.addView(rightContainerLayout);
    }
    
    @Override
    protected void setupBackgroundContainer(ViewGroup backgroundContainer) {
        switch (titleAlign) {
            case CENTER: 
                ViewUtils.inflateInto(backgroundContainer.getContext(), R.layout.gzb_layout_center_title, backgroundContainer);
                titleView = (TextView) ViewUtils.findView(backgroundContainer, R.id.action_bar_title);
                subtitleView = (TextView) ViewUtils.findView(backgroundContainer, R.id.action_bar_subtitle);
                break;
            default:
        }
    }
    
    /**
     * Creates the right-hand LinearLayout at most once, so addRightView and setupRightContainer
     * can run in either order and share the same instance; its children are laid out horizontally
     * and pushed to the right.
     */
    private final void ensureRightContainer() {
        if (rightContainerLayout == null) {
            rightContainerLayout = new LinearLayout(getContext());
            rightContainerLayout.setGravity(Gravity.RIGHT);
            rightContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            );
            fl.gravity = Gravity.RIGHT;
            rightContainerLayout.setLayoutParams(fl);
        }
    }
    
    /**
     * Replaces the view's layout params with wrap-content width and match-parent height, adds it
     * to the right-hand row, and returns the same view cast to the caller's type, so a wrong type
     * argument fails with ClassCastException at the call site.
     */
    public <T extends View> T addRightView(View view) {
        ensureRightContainer();
        view.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        ));
        rightContainerLayout.addView(view);
        return (T) view;
    }
    
    @Override
    public void setNavigationIcon(@DrawableRes int resId) {
        // navigationButton stays null until setupLeftContainer has run, so calls made before that
        // go to the stock Toolbar navigation icon.
        if (navigationButton != null) {
            navigationButton.setImageDrawable(getResources().getDrawable(resId));
        } else {
            super.setNavigationIcon(resId);
        }
    }
    
    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        if (navigationButton != null) {
            navigationButton.setImageDrawable(icon);
        } else {
            super.setNavigationIcon(icon);
        }
    }
    
    @Override
    @Nullable
    public Drawable getNavigationIcon() {
        if (navigationButton != null) {
            return navigationButton.getImageDrawable();
        } else {
            return super.getNavigationIcon();
        }
    }
    
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        if (navigationButton != null) {
            navigationButton.setOnClickListener(listener);
        } else {
            super.setNavigationOnClickListener(listener);
        }
    }
    
    @Override
    public void setTitle(int resId) {
        // titleView is null until a setup method has assigned it, for example during the
        // superclass constructor, and in that case the stock Toolbar title is used.
        if (titleView != null) {
            titleView.setText(resId);
        } else {
            super.setTitle(resId);
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }
    
    @Override
    public CharSequence getTitle() {
        if (titleView != null) {
            return titleView.getText();
        } else {
            return super.getTitle();
        }
    }
    
    @Override
    public void setSubtitle(int resId) {
        if (subtitleView != null) {
            subtitleView.setText(resId);
        } else {
            super.setSubtitle(resId);
        }
    }
    
    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        } else {
            super.setSubtitle(subtitle);
        }
    }
    
    @Override
    public CharSequence getSubtitle() {
        if (subtitleView != null) {
            return subtitleView.getText();
        } else {
            return super.getSubtitle();
        }
    }

    public enum TitleAlign {

        LEFT(0, "left"),
        CENTER(1, "center");

        private int value;

        @SuppressWarnings("unused")
        private String label;

        private TitleAlign(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants: 1 gives CENTER, while 0 or any unmatched number such
         * as 7 gives LEFT.
         */
        public static TitleAlign fromValue(int value) {
            TitleAlign[] values = TitleAlign.values();
            for (TitleAlign item : values) {
                if (value == item.getValue()) {
                    return item;
                }
            }
            return TitleAlign.LEFT;
        }

    }
}
