/*
 * Stores the new month and narrows the day picker to that month's length, using the static year to
 * decide February. It then re-reads the day, because the picker may have clamped it.
 */
package com.renlelia.qixin.ui.dialog;

import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.day;
import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.month;
import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.year;

import android.widget.NumberPicker;

class MonthChangeListener implements NumberPicker.OnValueChangeListener
{
    final DateTimePickerDialog dialog;
    MonthChangeListener(DateTimePickerDialog dialog){
        this.dialog = dialog;
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        // Reads the picker rather than newVal; both hold the new month, 1 to 12.
        month = dialog.monthPicker.getValue();
        if (month == 1 || month == 3 || month == 5 || month == 7
                || month == 8 || month == 10 || month == 12)
        {
            dialog.dayPicker.setMaxValue(31);
            dialog.dayPicker.setMinValue(1);
        }
        else if (month == 4 || month == 6 || month == 9 || month == 11)
        {
            dialog.dayPicker.setMaxValue(30);
            dialog.dayPicker.setMinValue(1);
        }
        else
        {
            // Gregorian leap rule: 2000 and 2024 give 29 days, while 1900 and 2023 give 28.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
            {
                dialog.dayPicker.setMaxValue(29);
                dialog.dayPicker.setMinValue(1);
            }
            else
            {
                dialog.dayPicker.setMaxValue(28);
                dialog.dayPicker.setMinValue(1);
            }
        }
        // 最大值变小时选择器会截断日期但不回调监听器
        day = dialog.dayPicker.getValue();
    }
}
