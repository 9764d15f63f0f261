/*
 * Copies the minute picker's value, 0 to 59, into DateTimePickerDialog's static minute field,
 * which formatTime and formatDateTime read when formatting.
 */
package com.renlelia.qixin.ui.dialog;

import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.minute;

import android.widget.NumberPicker;

class MinuteChangeListener implements NumberPicker.OnValueChangeListener
{
    final DateTimePickerDialog dialog;
    MinuteChangeListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        minute = dialog.minutePicker.getValue();
    }
}
