/*
 * Copies the day picker's new value into DateTimePickerDialog's static day field, which formatDate
 * and formatDateTime read later.
 */
package com.renlelia.qixin.ui.dialog;

import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.day;

import android.widget.NumberPicker;

class DayChangeListener implements NumberPicker.OnValueChangeListener
{
    final DateTimePickerDialog dialog;
    DayChangeListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        day = dialog.dayPicker.getValue();
    }
}
