/*
 * Stores the new year and resets the day picker's range from the stored month, so February
 * switches between 28 and 29 days as the year moves. It then re-reads the day, because the picker
 * may have clamped it.
 */
package com.renlelia.qixin.ui.dialog;

import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.day;
import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.month;
import static com.renlelia.qixin.ui.dialog.DateTimePickerDialog.year;

import android.widget.NumberPicker;

/**
 * 选择器滚动事件
 */
class YearChangeListener implements NumberPicker.OnValueChangeListener
{
    final DateTimePickerDialog dialog;
    YearChangeListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        // Reads the picker, 1970 to 2999, instead of newVal; both hold the same value.
        year = dialog.yearPicker.getValue();

        /**
         * 如果是闰年2月份最大天数为29，否则是28；1,3,5,7,8,10,12 天数为31;4,6,9,11	天数为30
         */
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
        {
            // Only February differs between the leap and non-leap branches; the 31-day and 30-day
            // months are handled the same in both.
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
                // Leap years such as 2000 or 2024 allow 29 days; 1900 is divisible by 100 but not
                // by 400, so it falls to the 28-day branch.
                dialog.dayPicker.setMaxValue(29);
                dialog.dayPicker.setMinValue(1);
            }
        }
        else
        {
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
                dialog.dayPicker.setMaxValue(28);
                dialog.dayPicker.setMinValue(1);
            }
        }
        // 最大值变小时选择器会截断日期但不回调监听器
        day = dialog.dayPicker.getValue();
    }
}
