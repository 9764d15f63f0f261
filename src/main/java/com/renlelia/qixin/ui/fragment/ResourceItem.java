/*
 * Navigation item that carries an id, a text and an icon resource, read back through getters. The
 * public constructor fixes menu type 2, and subclasses use the protected one to choose another
 * type.
 */
package com.renlelia.qixin.ui.fragment;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

/**
 * 带 id、文字和图标资源的导航项
 */
public class ResourceItem extends NavigationItem
{
    @IdRes private int idRes;
    @StringRes private int stringRes;
    @DrawableRes  private int drawableRes;

    public ResourceItem(int idRes,  int stringRes,  int drawableRes)
    {
        this(2, idRes, stringRes, drawableRes);
    }

    /**
     * Lets subclasses set their own menu type, such as 4 or 8.
     */
    protected ResourceItem(int menuType, int idRes, int stringRes, int drawableRes)
    {
        super(menuType);
        this.idRes = idRes;
        this.stringRes = stringRes;
        this.drawableRes = drawableRes;
    }

    public int getIdRes()
    {
        return idRes;
    }

    public int getStringRes()
    {
        return stringRes;
    }

    public int getDrawableRes()
    {
        return drawableRes;
    }
}
