/*
 * Handles a tap on one smiley cell by editing the picker's input field, and does nothing when
 * there is no field.
 */
package com.renlelia.qixin.ui.widget;

import android.text.Editable;
import android.view.View;

class SmileyClickListener implements View.OnClickListener {
    final SmileyGridAdapter adapter;

    final int position;

    SmileyClickListener(SmileyGridAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.picker.inputField != null) {
            String smileyStr = adapter.picker.getResources().getString(adapter.resIds.get(position));
            // The deleter cell sends a backspace key instead of inserting its own text.
            if(smileyStr.equals(SmileyParser.SMILEY_DELETER)){
                SmileyParser.sendBackspace(adapter.picker.inputField);
            }else{
                // Example: text "ab" with the cursor at 1 and a 3-character smiley becomes "a" +
                // smiley + "b", with the cursor moved to 4, just after the insertion.
                int startPos = adapter.picker.inputField.getSelectionStart();
                Editable content = adapter.picker.inputField.getText().insert(startPos, smileyStr);
                adapter.picker.inputField.setText(content.toString());
                adapter.picker.inputField.setSelection(startPos + smileyStr.length());
                adapter.picker.inputField.requestFocus();
            }
        }
    }
}
