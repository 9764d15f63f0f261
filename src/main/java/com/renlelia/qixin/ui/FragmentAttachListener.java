package com.renlelia.qixin.ui;

import android.support.v4.app.Fragment;

/**
 * 用于向activity 通报显示的具体Fragment
 * @file: FragmentAttachListener.java
 */
public interface FragmentAttachListener {
    // 当fragment onAttach时调用
    void onAttachFragment(Fragment fragment);

    // 当fragment切换时调用
    void onFragmentChanged(Fragment fragment);
}
