/*
 * Receives two string values in one callback.
 */
package com.renlelia.qixin.ui.dialog;

public interface StringPairListener
{
    void onValues(String first, String second);
}
