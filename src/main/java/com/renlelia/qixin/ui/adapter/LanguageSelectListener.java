/*
 * Callback that receives a chosen LanguageEntity.
 */
package com.renlelia.qixin.ui.adapter;

public interface LanguageSelectListener {
    void onLanguageSelected(LanguageEntity language);
}
