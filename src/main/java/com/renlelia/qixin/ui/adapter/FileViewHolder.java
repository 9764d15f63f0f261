/*
 * Holds the views of one file row as public fields: checkbox, icon, title, time, size and status
 * texts, container, progress bar and action button. They are looked up once and then reused,
 * together with a reference to the owning FileManagementAdapter.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.NumberProgressBar;

public class FileViewHolder {

    final FileManagementAdapter adapter;

    public FileViewHolder(FileManagementAdapter adapter) {

        this.adapter = adapter;
    }

    public CheckBox checkBox;
    public ImageView icon;
    public TextView title;
    public TextView time;
    public TextView size;
    public TextView status;
    public RelativeLayout container;
    public NumberProgressBar progressBar;
    public Button actionButton;
}
