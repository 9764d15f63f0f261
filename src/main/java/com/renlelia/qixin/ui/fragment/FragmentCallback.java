/*
 * Adds no methods to FragmentAttachListener; it only gives that contract another name.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.ui.FragmentAttachListener;

public interface FragmentCallback extends FragmentAttachListener {
}
