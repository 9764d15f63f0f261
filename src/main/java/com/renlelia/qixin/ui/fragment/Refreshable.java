/*
 * Contract with one no-argument method, refresh2, that callers invoke to make the implementer
 * refresh.
 */
package com.renlelia.qixin.ui.fragment;

public interface Refreshable {
    public void refresh2();
}
