/*
 * Navigation button for the extended toolbar: a ripple image button that, while its attributes are
 * initialized, inflates an image-button layout into itself and keeps the child that has the
 * platform icon id.
 */
package com.renlelia.qixin.ui.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renlelia.qixin.ui.widget.GzbRippleImageButton;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

public class GzbNavigationButton extends GzbRippleImageButton {
    
    private ImageButton iconButton;
    
    public GzbNavigationButton(Context context) {
        super(context);
    }
    
    public GzbNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GzbNavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void initAttributes(AttributeSet attrs, int defStyleAttr) {
        super.initAttributes(attrs, defStyleAttr);
        // Inflation must come before the lookup, because the icon child exists only once the
        // layout has been added into this view.
        ViewUtils.inflateInto(getContext(), R.layout.gzb_widget_ripple_image_btn, this);
        iconButton = (ImageButton) ViewUtils.findView(this, android.R.id.icon);
    }
    
}
