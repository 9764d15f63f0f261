/*
 * Resource navigation item of menu type 4 that also keeps a title string resource, returned by
 * getTitleRes.
 */
package com.renlelia.qixin.ui.fragment;

import android.support.annotation.StringRes;

public class StringResItem extends ResourceItem
{

    @StringRes private int titleRes;

    public StringResItem(int idRes, int iconRes, int titleRes, int stringRes)
    {
        super(4, idRes, iconRes, stringRes);
        this.titleRes = titleRes;
    }

    public int getTitleRes()
    {
        return titleRes;
    }
}
