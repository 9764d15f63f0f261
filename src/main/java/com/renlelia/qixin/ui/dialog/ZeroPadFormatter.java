/*
 * Formats picker numbers with at least two digits: 5 shows as "05" and 23 as "23", while values of
 * 10 and above are unchanged.
 */
package com.renlelia.qixin.ui.dialog;

import android.widget.NumberPicker;

class ZeroPadFormatter implements NumberPicker.Formatter {
    final DateTimePickerDialog dialog;

    ZeroPadFormatter(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
}
