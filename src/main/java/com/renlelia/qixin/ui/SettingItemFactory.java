/*
 * Builds the settings list's menu items and the view holder for each item type. The create methods
 * wrap a title and an icon resource in a ResourceItem class. createViewHolder maps a type value to
 * a row layout and to an inner holder class of SettingActivity. The accepted type values are the
 * ones listed on SettingMenuItem: 1, 2, 4, 8 and 16.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

public class SettingItemFactory {
    final SettingActivity activity;

    public SettingItemFactory(SettingActivity activity) {
        this.activity = activity;
    }

    public SettingMenuItem createSimpleItem(int titleId, int iconId) {
        return new ResourceItem(titleId, iconId);
    }

    public SettingMenuItem createSwitchItem(int titleId, int iconId) {
        return new ResourceItemType2(titleId, iconId);
    }

    public SettingMenuItem createUpgradeItem(int titleId, int iconId) {
        return new ResourceItemType4(titleId, iconId);
    }

    public SettingMenuItem createTextItem(int titleId, int iconId) {
        return new ResourceItemType8(titleId, iconId);
    }

    public SettingMenuItem createExitItem(int titleId, int iconId) {
        return new ExitMenuItem(titleId, iconId);
    }

    /**
     * MENUITEM is chosen by the caller and the holder is cast without a check, so the caller must
     * pick the item class that matches the row type.
     */
    public <MENUITEM extends SettingMenuItem> SettingActivity.BaseViewHolder<MENUITEM> createViewHolder(Context context, ViewGroup parent, int type) {
        SettingActivity.BaseViewHolder<MENUITEM> holder;
        View view = null;
        switch (type) {
            case 1:
                // Layouts are inflated from the parent's context with attachToRoot false, so the
                // parent supplies the layout parameters but the row is not added to it; the given
                // context goes only to the holder.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting_simple, parent, false);
                // The holders are inner classes, so they are created through the activity
                // instance.
                holder = (SettingActivity.BaseViewHolder) activity.new SimpleViewHolder(context, view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting_switch, parent, false);
                holder = (SettingActivity.BaseViewHolder) activity.new SwitchViewHolder(context, view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting_upgrate, parent, false);
                holder = (SettingActivity.BaseViewHolder) activity.new UpgrateViewHolder(context, view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting_text, parent, false);
                holder = (SettingActivity.BaseViewHolder) activity.new TextViewHolder(context, view);
                break;

            case 16:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting_exit, parent, false);
                holder = (SettingActivity.BaseViewHolder) activity.new ExitViewHolder(context, view);
                break;

            default:
                // Any value other than 1, 2, 4, 8 or 16 is logged and rejected with
                // IllegalArgumentException.
                JeLog.e(SettingActivity.TAG, "no such list type!");
                IllegalArgumentException e = new IllegalArgumentException("no such list type!");
                throw e;
        }
        return holder;
    }
}
