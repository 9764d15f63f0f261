/*
 * Navigation item with a subtitle; the superclass receives the remark resource before the string
 * resource, so swapping these two arguments swaps title and subtitle.
 */
package com.renlelia.qixin.ui.fragment;

/**
 * 带副标题的导航项（类型 4）：标题 remarkResId，副标题 stringResId，图标 iconResId。
 */
public class RemarkableNavigationItem extends StringResItem {

    public RemarkableNavigationItem(int id, int remarkResId, int stringResId, int iconResId) {
        super(id, remarkResId, stringResId, iconResId);
    }
}
