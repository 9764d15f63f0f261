/*
 * Anything that can refresh its content on request through reload().
 */
package com.renlelia.qixin.ui.dialog;

public interface Reloadable
{
    void reload();
}
