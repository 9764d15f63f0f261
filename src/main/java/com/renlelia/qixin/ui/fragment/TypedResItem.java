/*
 * Resource navigation item that sets menu type 8 and adds nothing else.
 */
package com.renlelia.qixin.ui.fragment;

public class TypedResItem extends ResourceItem
{
    public TypedResItem(int idRes, int iconRes, int stringRes)
    {
        super(8, idRes, iconRes, stringRes);
    }
}
