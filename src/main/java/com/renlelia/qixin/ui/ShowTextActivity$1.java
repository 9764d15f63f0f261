package com.renlelia.qixin.ui;

import android.view.View;

import com.renlelia.xyjt.R;

/**
 * A tap anywhere on the text closes the screen, with the same zoom exit as back.
 */
class ShowTextActivity$1 implements View.OnClickListener
{

    ShowTextActivity$1(ShowTextActivity showtextactivity)
    {
        activity = showtextactivity;
    }

    public void onClick(View view)
    {
        activity.finish();
        activity.overridePendingTransition(0, R.anim.zoom_exit);
    }

    final ShowTextActivity activity;
}
