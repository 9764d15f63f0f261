package com.renlelia.qixin.ui.fragment;

/**
 * 标示接口
 */
public interface MarkerInterface {
}
