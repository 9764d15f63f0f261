/*
 * Abstract toolbar that inflates a fixed layout with left, center, right and background containers
 * and hands each one to a subclass setup method. Every constructor calls initViews right after the
 * Toolbar constructor, so the setup methods run before any subclass constructor body or field
 * initializer.
 */
package com.renlelia.qixin.ui.widget.toolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

public abstract class GzbToolBarBase extends Toolbar {
    
    protected ViewGroup backgroundContainer;
    
    protected ViewGroup leftContainer;
    
    protected ViewGroup centerContainer;
    
    protected ViewGroup rightContainer;
    
    public GzbToolBarBase(Context context) {
        super(context);
        initViews(null, 0);
    }
    
    public GzbToolBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }
    
    public GzbToolBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs, defStyleAttr);
    }
    
    /**
     * Each container is looked up and set up before the next one, in the order left, center,
     * right, background; a subclass overriding this must set any state its setup methods read
     * before calling it.
     */
    protected void initViews(AttributeSet attrs, int defStyleAttr) {
        ViewUtils.inflateInto(getContext(), R.layout.gzb_tool_bar_base, this);
        leftContainer = (ViewGroup) ViewUtils.findView(this, R.id.left_container);
        setupLeftContainer(leftContainer);
        centerContainer = (ViewGroup) ViewUtils.findView(this, R.id.center_container);
        setupCenterContainer(centerContainer);
        rightContainer = (ViewGroup) ViewUtils.findView(this, R.id.right_container);
        setupRightContainer(rightContainer);
        backgroundContainer = (ViewGroup) ViewUtils.findView(this, R.id.background_container);
        setupBackgroundContainer(backgroundContainer);
    }
    
    protected abstract void setupBackgroundContainer(ViewGroup backgroundContainer);
    
    protected abstract void setupLeftContainer(ViewGroup leftContainer);

    protected abstract void setupCenterContainer(ViewGroup centerContainer);

    protected abstract void setupRightContainer(ViewGroup rightContainer);
    
}
