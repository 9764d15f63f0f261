/*
 * Empty marker interface for fragment listeners; it declares no methods.
 */
package com.renlelia.qixin.ui.fragment;

public interface FragmentListener
{
}
