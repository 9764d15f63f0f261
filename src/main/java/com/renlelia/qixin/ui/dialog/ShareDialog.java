/*
 * Shows a sheet of six share targets whose rows all report to this dialog's onClick, which hands
 * the clicked view's id to the ShareListener. The caller tells the targets apart by comparing that
 * id with the layout's row ids. onCreate pins the window to the bottom edge at full display width.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renlelia.xyjt.R;

public class ShareDialog extends Dialog implements View.OnClickListener
{
    private ShareListener listener;

    public ShareDialog(Context context, int defStyleRes)
    {
        super(context, defStyleRes);
        // Inflated with no parent, then set as the content view; the row listeners are bound to
        // the same view objects before setContentView.
        View view = getLayoutInflater().inflate(R.layout.dialog_content_share, null);

        view.findViewById(R.id.share_weixin_layout).setOnClickListener(this);
        view.findViewById(R.id.share_cricles_layout).setOnClickListener(this);
        view.findViewById(R.id.share_weibo_layout).setOnClickListener(this);
        view.findViewById(R.id.share_qq_layout).setOnClickListener(this);
        view.findViewById(R.id.share_qzone_layout).setOnClickListener(this);
        view.findViewById(R.id.share_more_layout).setOnClickListener(this);

        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full display width in pixels; the height keeps the window's default.
        layoutParams.width = display.getWidth();

        getWindow().setAttributes(layoutParams);
    }

    public void setShareListener(ShareListener l)
    {
        this.listener = l;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks that arrive before setShareListener are ignored, and the dialog stays open either
        // way.
        if (listener != null)
        {
            listener.onShareSelected(id);
        }
    }
}
