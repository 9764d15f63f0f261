/*
 * Lets the user pick a time, a date or both with NumberPickers, and formats the choice back into
 * the caller's pattern. The four-argument constructor sets the mode, builds the format and seeds
 * the calendar from the given text. onCreate copies the calendar into year, month, day, hour and
 * minute, and the change listeners write each new picker value back into them. These fields, the
 * mode, the format and the calendar are static, so every instance shares them and formatSelected
 * reports on the dialog constructed last. Button text and listeners must be set before show(),
 * because onCreate reads them once.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.renlelia.xyjt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerDialog extends Dialog
{
    private Context context;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;

    /**
     * 年月日时分数值变量
     */
    static int year = 1999;
    /**
     * Month is kept 1-based (1 to 12); formatDate and formatDateTime subtract 1 before handing it
     * to Calendar.
     */
    static int month = 1;
    static int day = 1;
    static int hour = 1;
    static int minute = 1;

    /**
     * Built by the four-argument constructor from the caller's pattern and cut down by mode; it is
     * used both to parse the initial time and to format the result.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * 1 means time only, 2 date only and 4 date and time; any other value shows only the date rows
     * but formats date and time.
     */
    private static int mode ;

    /**
     * Starts at the current time and is changed in place by the format methods, so fields that the
     * current mode does not set keep their earlier values.
     */
    private static Calendar calendar ;

    /**
     * Null hides the cancel button in onCreate.
     */
    private String cancelText;

    private String confirmText;

    /**
     * A listener is attached in onCreate only when both the text and the listener were set
     * beforehand.
     */
    DialogInterface.OnClickListener cancelListener;
    DialogInterface.OnClickListener confirmListener;

    /**
     * Pads the hour and minute labels to two digits, so 7 shows as 07.
     */
    private NumberPicker.Formatter formatter = new ZeroPadFormatter(this);

    /**
     * 年月日时分的选择器
     */
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;

    /**
     * Leaves the mode, format and calendar as the last four-argument construction set them.
     */
    public DateTimePickerDialog(Context context){
        super(context);
        this.context = context;
    }

    /**
     * format is the full pattern; time, if not empty, must match the part of the pattern chosen
     * for the mode, or the calendar keeps the current time.
     */
    public DateTimePickerDialog(Context context, int _mode, String format, String time){
        super(context);
        this.context = context;
        this.mode = _mode;
        calendar = Calendar.getInstance();

        // Mode 1 keeps the part after the first space, so "yyyy-MM-dd HH:mm" gives "HH:mm"; with
        // no space it falls back to "HH:mm".
        if (this.mode == 1)
        {
            if(format.split(" ").length>1)
            {
                dateFormat = new SimpleDateFormat(format.split(" ")[1],Locale.ENGLISH);
            }
            else
            {
                dateFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
            }

        }
        else if(this.mode == 2)
        {
            // Mode 2 keeps the part before the first space, so "yyyy-MM-dd HH:mm" gives
            // "yyyy-MM-dd".
            dateFormat = new SimpleDateFormat(format.split(" ")[0],Locale.ENGLISH);

        }
        else
        {
            // Every other mode uses the whole pattern.
            dateFormat = new SimpleDateFormat(format,Locale.ENGLISH);
        }

        if (!TextUtils.isEmpty(time)){
            try {
                // Parsing sets the whole calendar, so with a time-only pattern the date part
                // becomes the epoch day; only hour and minute are read in that mode.
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                // A string that does not match is logged and ignored, which leaves the calendar at
                // the current time.
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_data_picker);
        dateLayout = (LinearLayout)findViewById(R.id.pick_date_layout);
        timeLayout = (LinearLayout)findViewById(R.id.pick_time_layout);

        //初始化年月日时分数值
        //根据是否有传递进来的时间来初始化年月日时分数值
        year = calendar.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, so a stored 2 becomes month 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Mode 1 shows only the time row, mode 4 shows both rows, and every other mode shows only
        // the date row.
        if (this.mode == 1){
            dateLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        }else if (this.mode == 4){
            dateLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
        }else{
            dateLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        }

        yearPicker = (NumberPicker)findViewById(R.id.year_picker);
        monthPicker = (NumberPicker)findViewById(R.id.month_picker);
        dayPicker = (NumberPicker)findViewById(R.id.day_picker);
        hourPicker = (NumberPicker)findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker)findViewById(R.id.minute_picker);

        //下面分别设置年月日时分的最大最小值，选中项
        yearPicker.setMaxValue(2999);
        yearPicker.setMinValue(1970);
        yearPicker.setValue(year);
        // Each change listener copies its picker's value into the matching static field that the
        // format methods read.
        yearPicker.setOnValueChangedListener(new YearChangeListener(this));

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(month);
        monthPicker.setOnValueChangedListener(new MonthChangeListener(this));

        // The day range is fixed at 1 to 31 here; MonthChangeListener and YearChangeListener
        // narrow it only after one of those pickers moves.
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setValue(day);
        dayPicker.setOnValueChangedListener(new DayChangeListener(this));

        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(hour);
        // Only hour and minute get zero padding; the date pickers show plain numbers.
        hourPicker.setFormatter(formatter);
        hourPicker.setOnValueChangedListener(new HourChangeListener(this));

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(minute);
        minutePicker.setFormatter(formatter);
        minutePicker.setOnValueChangedListener(new MinuteChangeListener(this));

        // With text but no listener, the button is shown but gets no click handler here.
        if (cancelText != null)
        {
            Button cancel = (Button)findViewById(R.id.dialog_cancel);
            cancel.setText(cancelText);

            if (cancelListener != null)
            {
                cancel.setOnClickListener(new CancelClickListener(this));
            }
        }
        else
        {
            // Without text the button is hidden, whatever listener was passed.
            findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        }

        if (confirmText != null)
        {
            Button confirm = (Button)findViewById(R.id.dialog_confirm);
            confirm.setText(confirmText);

            if (confirmListener != null)
            {
                confirm.setOnClickListener(new ConfirmClickListener(this));
            }
        }
        else
        {
            findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before show(), because onCreate reads the text and listener once.
     */
    public void setCancelButton(String text, DialogInterface.OnClickListener listener)
    {
        cancelText = text;
        cancelListener = listener;
    }

    public void setConfirmButton(String text, DialogInterface.OnClickListener listener)
    {
        confirmText = text;
        confirmListener = listener;
    }

    public void show() {
        super.show();
    }

    /**
     * Reads only static state, so it can be called without an instance once the pickers have set
     * the fields; mode 1 gives the time, 2 the date and any other mode date and time.
     */
    public static String formatSelected()
    {
        if(mode ==1)
        {
            return formatTime();
        }
        else if(mode ==2)
        {
            return formatDate();
        }
        else
        {
            return formatDateTime();
        }
    }

    /**
     * 格式化：时:分
     */
    public static String formatTime()
    {
        // Only hour and minute are updated; the date part stays whatever the calendar held, and a
        // time-only pattern does not print it.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * 格式化：年-月-日
     */
    public static String formatDate()
    {
        // The month goes back to Calendar's 0-based form, so picker value 3 is set as 2.
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month - 1);
        calendar.set(Calendar.DAY_OF_MONTH,day);

        // Hour and minute keep their earlier values; a date-only pattern does not print them.
        return dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * 格式化：年-月-日 时:分
     */
    public static String formatDateTime()
    {
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month - 1);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // All five fields are set first; with pattern "yyyy-MM-dd HH:mm", hour 7 and minute 5
        // print as "07:05".
        return dateFormat.format(calendar.getTimeInMillis());
    }
}
