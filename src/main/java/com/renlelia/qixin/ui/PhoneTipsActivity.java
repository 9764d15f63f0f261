/*
 * Shows a full-screen tip image from activity_phone_tips and closes as soon as that image is
 * touched.
 */
package com.renlelia.qixin.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.xyjt.R;

public class PhoneTipsActivity extends JeActivity implements View.OnTouchListener {
    private ImageView tipsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_tips);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setupContent() {
        tipsImage = (ImageView) findView(R.id.guidetips);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        tipsImage.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event, even the first press, finishes the activity; returning false leaves the
        // event unconsumed.
        finish();
        return false;
    }
}
