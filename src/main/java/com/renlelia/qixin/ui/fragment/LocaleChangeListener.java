/*
 * Extends FragmentAttachListener with one call that hands a Locale to the implementer.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.ui.FragmentAttachListener;

import java.util.Locale;

public interface LocaleChangeListener extends FragmentAttachListener {
    void setLocale(Locale locale);
}
