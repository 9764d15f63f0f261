/*
 * An oval shape for CircleImageView2 backgrounds before API 21 that paints a radial-gradient halo
 * behind the filled circle. draw centres both circles on the host view's current size. The halo's
 * radius is diameter/2 plus the host's shadowRadius, and the fill uses the drawable's own paint,
 * which carries the chosen color and shadow layer.
 */
package com.renlelia.qixin.ui.widget.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

class CircleShadowShape extends OvalShape{
    final CircleImageView2 host;
    private RadialGradient gradient;
    private Paint shadowPaint;
    private int diameter;
    public CircleShadowShape(CircleImageView2 host,int shadowRadius,int diameter) {
        shadowPaint = new Paint();
        this.host=host;
        // Writes the radius back into the host, where onMeasure also reads it to enlarge the view.
        host.shadowRadius=shadowRadius;
        this.diameter=diameter;

        gradient=new RadialGradient(this.diameter/2,this.diameter/2,(float)host.shadowRadius,
                new int[]{0x3D000000,Color.TRANSPARENT},null, Shader.TileMode.CLAMP);
        shadowPaint.setShader(gradient);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        final int viewWidth=host.getWidth();
        final int viewHeight=host.getHeight();
        canvas.drawCircle(viewWidth/2,viewHeight/2,(diameter/2+host.shadowRadius),shadowPaint);
        canvas.drawCircle(viewWidth/2,viewHeight/2,diameter/2,paint);
    }
}
