package com.renlelia.qixin.ui;

/**
 * 设置列表中的一行。type 即列表的 view type：
 * 1 单项设置，2 开关，4 升级提示，8 文字，16 退出。
 */
public class SettingItem {

    private int type = 1;

    public SettingItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
