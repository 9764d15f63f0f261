/*
 * Copies the hour picker's value, 0 to 23, into DateTimePickerDialog's static hour field, which
 * formatTime and formatDateTime read when formatting.
 */
package com.renlelia.qixin.ui.dialog;

import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.hour;

import android.widget.NumberPicker;

class HourChangeListener implements NumberPicker.OnValueChangeListener
{
    final DateTimePickerDialog dialog;
    HourChangeListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        hour = dialog.hourPicker.getValue();
    }
}
