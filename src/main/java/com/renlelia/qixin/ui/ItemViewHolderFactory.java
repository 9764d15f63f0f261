/*
 * Each create method wraps a resource id and text id in one SimpleItem subclass. createViewHolder
 * then turns a view type back into an inflated row layout and a matching holder. The holders are
 * inner classes of SettingActivity, so they are built through the activity this factory holds.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

/**
 * Builds the settings rows of SettingActivity and their view holders. An item's type (1, 2, 4, 8
 * or 16) is the view type, which chooses both the layout and the holder class.
 */
public class ItemViewHolderFactory {
    /**
     * Needed because every holder is created as activity.new ..., which ties it to this
     * SettingActivity instance.
     */
    final SettingActivity activity;

    public ItemViewHolderFactory(SettingActivity activity) {
        this.activity = activity;
    }

    public SimpleItem createSimpleItem(int resourceId, int textResId) {
        return new SimpleItem(resourceId, textResId);
    }

    public SimpleItem createSwitchItem(int resourceId, int textResId) {
        return new SwitchItem(resourceId, textResId);
    }

    public SimpleItem createUpgradeItem(int resourceId, int textResId) {
        return new UpgradeItem(resourceId, textResId);
    }

    public SimpleItem createTextItem(int resourceId, int textResId) {
        return new TextItem(resourceId, textResId);
    }

    public SimpleItem createExitItem(int resourceId, int textResId) {
        return new ExitItem(resourceId, textResId);
    }

    /**
     * type must be one of 1, 2, 4, 8 or 16; any other value is logged and thrown as
     * IllegalArgumentException.
     */
    public SettingActivity.BaseViewHolder createViewHolder(Context context, ViewGroup parent, int type) {
        // The inflater comes from the parent's context, but each holder receives the context
        // argument. inflate(..., parent, false) keeps the parent's layout params without attaching
        // the row, which the RecyclerView does itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (type) {
            case 1:
                view = inflater.inflate(R.layout.list_item_setting_simple, parent, false);
                // SimpleViewHolder is generic, so SimpleItem is named here as its item type.
                return activity.new SimpleViewHolder<SimpleItem>(context, view);
            case 2:
                view = inflater.inflate(R.layout.list_item_setting_switch, parent, false);
                return activity.new SwitchViewHolder(context, view);
            case 4:
                view = inflater.inflate(R.layout.list_item_setting_upgrate, parent, false);
                return activity.new UpgrateViewHolder(context, view);
            case 8:
                view = inflater.inflate(R.layout.list_item_setting_text, parent, false);
                return activity.new TextViewHolder(context, view);
            case 16:
                view = inflater.inflate(R.layout.list_item_setting_exit, parent, false);
                return activity.new ExitViewHolder(context, view);
            // For example, type 3 is a bit combination rather than one code, so it lands here and
            // throws. Nothing is returned for it.
            default:
                JeLog.e(SettingActivity.TAG, "no such list type!");
                throw new IllegalArgumentException("no such list type!");
        }
    }
}
