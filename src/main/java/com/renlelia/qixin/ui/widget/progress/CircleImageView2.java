/*
 * A circular ImageView whose background is an oval ShapeDrawable filled with the given color. On
 * API 21 and later it relies on platform elevation for its shadow. On older versions it draws its
 * own shadow through CircleShadowShape plus a paint shadow layer, pads itself by the shadow radius
 * and enlarges its measured size to fit. It relays the view's own animation start and end
 * callbacks to an optional AnimationListener. setBackgroundColor recolors the drawable's paint
 * instead of replacing the background.
 */
package com.renlelia.qixin.ui.widget.progress;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class CircleImageView2 extends ImageView{
    private Animation.AnimationListener animationListener;
    int shadowRadius;
    public CircleImageView2(Context context, int color, float circleRadius) {
        super(context);

        float elevation=4f;
        float density=this.getContext().getResources().getDisplayMetrics().density;
        // The circle's diameter in pixels; for example, circleRadius 20 at density 2 gives 80 px.
        int diameter=(int)(density*circleRadius*2);
        // Black with alpha 0x1E.
        int shadowColor=0x1E<<24;
        int shadowYOffset=(int)(1.75f*density);
        int shadowXOffset=(int)(0f*density);
        shadowRadius=(int)(3.5f*density);

        ShapeDrawable sd;
        if (supportsElevation()){
            sd=new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, elevation*density);
        } else {
            CircleShadowShape circleShadow = new CircleShadowShape(this,shadowRadius,diameter);
            sd=new ShapeDrawable(circleShadow);
            // A software layer is used because setShadowLayer on shapes is not rendered under
            // hardware acceleration on these older versions.
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, sd.getPaint());
            sd.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, shadowColor);
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }

        sd.getPaint().setColor(color);
        setBackgroundDrawable(sd);

    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()){
            // Extra room for the shadow on every side; for example, a shadowRadius of 7 px adds 14
            // px to each dimension.
            this.setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2,
                    getMeasuredHeight() + shadowRadius * 2);
        }

    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            // getAnimation() returns the animation currently set on this view, which may be null.
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }


    public void setBackgroundColorRes(int color) {
        setBackgroundColor(getContext().getResources().getColor(color));
    }
    @Override
    public void setBackgroundColor(int color) {
        // Does nothing when the background is not a ShapeDrawable; the constructor always installs
        // one.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }
}
