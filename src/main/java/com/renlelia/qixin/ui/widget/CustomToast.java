/*
 * Toast whose view is a plain TextView with white, centred text on a framed background, created
 * through static factories; setText updates that TextView in place.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.xyjt.R;

public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Creates the toast with a new TextView as its view; duration goes straight to setDuration, so
     * pass Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static CustomToast makeCustomText(Context context,CharSequence s, int duration){
        CustomToast result = new CustomToast(context);
        result.setDuration(duration);
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.toast_frame);
        result.setView(tv);
        return result;
    }

    public static CustomToast makeCustomTextRes(Context context, int id, int duration){
        return makeCustomText(context, context.getResources().getString(id), duration);
    }

    @Override
    public void setText(CharSequence s) {
        // Does nothing when no view is set; if the view is not a TextView, the cast failure is
        // only printed and the text stays unchanged.
        if (getView() != null) {
            TextView tv;
            try {
                tv = (TextView) getView();
                tv.setText(s);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

}
