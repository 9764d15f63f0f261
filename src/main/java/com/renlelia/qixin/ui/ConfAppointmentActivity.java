/*
 * Lets the user book a conference for a chosen day, hour and minute within the next thirty days,
 * then submits it. The day picker shows seven labels centred on the shared calendar field. The
 * hour and minute pickers supply the time of day. Each picker listener rebuilds the start time
 * from the calendar and the pickers through isStartBeforeNow, and pulls the choice back when it
 * falls in the past. The book action runs BeginConfTask for a past start and AppointConfTask
 * otherwise, and handleMessage turns result codes into tip dialogs.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.qixin.ui.dialog.DoneDialog;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.xyjt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 预约会议
 */
public class ConfAppointmentActivity extends JeActivity implements MessageCallback {
    public static final String TAG = ConfAppointmentActivity.class.getSimpleName();
    /**
     * Shared by every instance through the static field; initViews reads the conference manager
     * from it, so it must be set before initViews runs.
     */
    static ICoreService coreService;
    String emptyText = "";
    String emptyHint = "";
    EditText titleEdit;
    String confTitle;
    String chairManId;
    ConferenceProperty conferenceProperty;
    /**
     * Serial and id of the conference made by BeginConfTask, read back from the manager.
     */
    String confSN = "";
    String confId = "";
    IConferenceManager conferenceManager;
    private LinearLayout appointmentLayout;
    /**
     * Start and current times are both formatted and parsed with this pattern; the substring
     * offsets 11 and 17 used below rely on its fixed-width date and time fields.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Date-only pattern used to recognise which generated day label is today.
     */
    private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final Intent serviceIntent = new Intent();

    static {
        // Explicit component, so the bind in onCreate reaches the core service by package and
        // class name.
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    private final ServiceConnection serviceConnection = new ConfAppointmentServiceConnection(this);
    private boolean serviceBound = false;
    /**
     * Carries only the selected day into the start time; hour and minute always come from the
     * pickers. Day changes shift it, and the day listener may reset it to now or to now plus
     * thirty days.
     */
    Calendar calendar = Calendar.getInstance();
    private NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    private String startTimeStr;
    private String nowTimeStr;
    private long nowTimeMillis;
    long startTimeMillis;
    int currentHour;
    int currentMinute;
    /**
     * One label per picker slot 0..6, refilled in place by initDayPicker.
     */
    private String[] dayLabels = new String[7];
    List<ConfMemberInfo> memberList = new ArrayList<>();

    /**
     * Pads single digits with a leading zero, so 7 shows as "07" while 12 stays "12".
     */
    private NumberPicker.Formatter HourMinuteFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            String tmpStr = String.valueOf(value);
            if (value < 10) {
                tmpStr = "0" + tmpStr;
            }
            return tmpStr;
        }
    };
    ActivityHandler helper = new ActivityHandler(this);
    DoingDialog doingDialog;
    DoneDialog doneDialog;
    /**
     * Only the appointment task is kept, so onDestroy can cancel it if it is still running.
     */
    private AppointConfTask task;

    /**
     * Ignored once the activity is finishing. Code 1 shows the success tip and closes the screen
     * when the tip is dismissed, 2 shows the failure tip and 203 the not-enough-resources tip; any
     * other code does nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!this.isFinishing()) {
            if (msg.what == 1) {
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfAppointmentActivity.this.finish();
                    }
                };
                CommonDialogs.showTipDialog(this, getResources().getString(R.string.appoint_conf_success), listener);
            } else if (msg.what == 2) {
                CommonDialogs.showTipDialog(this, getResources().getString(R.string.appoint_conf_fail), null);
            } else if (msg.what == 203) {
                CommonDialogs.showTipDialog(this, getResources().getString(R.string.conf_resource_not_enough), null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a running core service the user is sent to the welcome screen and this activity
        // closes before any view is set up.
        if (!JeApplication.isCoreServiceRunning(this)) {
            ActivityNavigator.startActivityAndClose(this, WelcomeActivity.class);
            return;
        } else {
            setContentView(R.layout.activity_conf_appointment);
            Intent intent = getIntent();
            confTitle = intent.getStringExtra("confTitle");
            chairManId = intent.getStringExtra("chairManID");
            // Unchecked cast of the serialized extra; when the extra is absent this becomes null
            // and replaces the empty list the field starts with.
            memberList = (List<ConfMemberInfo>) intent.getSerializableExtra("confMembersList");

        }
        serviceBound = bindService(serviceIntent, serviceConnection, 128);

        // setupContent must run before initData, which attaches listeners to the pickers that
        // setupContent looks up.
        setupContent();
        loadData();
        initData();
    }

    /**
     * Fetches the conference manager from the bound service; a remote failure is only logged and
     * leaves the manager null.
     */
    @Override
    protected void initViews() {
        try {
            conferenceManager = coreService.getConferenceManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Proposes the next half hour as the default start. At 14:10 the pickers show 14:30, and at
     * 14:45 they show 15:00. At 23:50 they show 00:00 and the calendar moves to the next day, so
     * the day labels are rebuilt.
     */
    @Override
    protected void setupContent() {
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        titleEdit = (EditText) findView(R.id.conf_title_edit);
        appointmentLayout = (LinearLayout) findView(R.id.conf_appointment);
        titleEdit.setText(confTitle);
        dayPicker = (NumberPicker) findViewById(R.id.conf_date_picker);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(6);
        initDayPicker();
        hourPicker = (NumberPicker) findViewById(R.id.conf_hour_picker);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setFormatter(HourMinuteFormatter);
        hourPicker.setValue(currentHour);
        minutePicker = (NumberPicker) findViewById(R.id.conf_minute_picker);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setFormatter(HourMinuteFormatter);
        minutePicker.setValue(currentMinute);
        if (minutePicker.getValue() < 30) {
            minutePicker.setValue(30);
        } else {
            minutePicker.setValue(0);
            int hour = hourPicker.getValue();
            hour = hour + 1;
            // Hour 24 wraps to 0 and the day carries into the calendar, so the date stays
            // consistent with the time.
            if (hour > 23) {
                hour = 0;
                calendar.add(Calendar.DATE, 1);
                initDayPicker();
            }
            hourPicker.setValue(hour);
        }
        // Keeps "yyyy-MM-dd " (the first 11 characters) from the calendar and appends the picker
        // values unpadded, so hour 9 and minute 5 give a time part of "9:5:00".
        startTimeStr = sdf.format(calendar.getTimeInMillis()).substring(0, 11)
                + hourPicker.getValue() + ":" + minutePicker.getValue() + ":00";
        startTimeMillis = parseTime(startTimeStr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (null != task && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Builds labels for the calendar's day minus three through plus three and reselects slot 3,
     * the calendar's own day. The picker therefore always sits in the middle, and each scroll
     * reads as a day offset.
     */
    final void initDayPicker() {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(calendar.getTimeInMillis());
        // Starts four days back because the loop adds a day before each label: slot 0 is minus
        // three, slot 6 is plus three.
        tempCalendar.add(Calendar.DAY_OF_YEAR, -4);
        // NumberPicker ignores setDisplayedValues when handed the array it already holds;
        // dayLabels is refilled in place, so clearing first makes the later call take effect.
        dayPicker.setDisplayedValues(null);
        for (int i = 0; i < 7; i++) {
            tempCalendar.add(Calendar.DAY_OF_YEAR, +1);
            // The slot matching the device's current date reads as today; the others show month,
            // day and weekday, with one weekday wording swapped for another from resources.
            if (sdf2.format(System.currentTimeMillis()).equals(
                    (String) DateFormat.format("yyyy-MM-dd", tempCalendar))) {
                dayLabels[i] = getResources().getString(R.string.today);
            } else {
                dayLabels[i] = (String) DateFormat.format("MM月dd日 EEEE", tempCalendar);
                dayLabels[i] = dayLabels[i].replace(getResources().getString(R.string.str_week), getResources().getString(R.string.str_week2));
            }
        }
        dayPicker.setDisplayedValues(dayLabels);
        // setValue does not fire the value-change listener, so recentring here does not re-enter
        // the day listener.
        dayPicker.setValue(3);
        dayPicker.invalidate();
    }

    /**
     * Rebuilds the start time from the calendar date plus the picker values, stores it in
     * startTimeMillis, and compares it with the current time truncated to the minute.
     */
    final boolean isStartBeforeNow() {
        startTimeStr = sdf.format(calendar.getTimeInMillis()).substring(0, 11)
                + hourPicker.getValue() + ":" + minutePicker.getValue() + ":00";
        startTimeMillis = parseTime(startTimeStr);
        // The first 17 characters end at the minute and the seconds are forced to "00". At
        // 10:15:42, now becomes 10:15:00, so a start in the current minute does not count as past.
        nowTimeStr = sdf.format(System.currentTimeMillis()).substring(0, 17) + "00";
        nowTimeMillis = parseTime(nowTimeStr);
        if (startTimeMillis < nowTimeMillis) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measured from the calendar's time, not from the picked hour. The limit is computed in double
     * because 30 * 24 * 3600 * 1000 = 2,592,000,000, which exceeds the int range.
     */
    final boolean isBeyondThirtyDays() {
        if (calendar.getTimeInMillis() - System.currentTimeMillis() > 30 * 24 * 3600 * 1000.0) {
            return true;
        }
        return false;
    }

    /**
     * Converts a string in sdf's pattern to epoch milliseconds, read in the default time zone.
     */
    public long parseTime(String time) {
        Date mDate = null;
        try {
            mDate = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate.getTime();
    }

    /**
     * Replaces the action bar with the shared custom layout, wires its back button to onClick and
     * sets the booking title.
     */
    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        View customNav = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout2, null);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(customNav);
        customNav.findViewById(R.id.tab_back).setOnClickListener(this);
        TextView titleText = (TextView) customNav.findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.conf_appointment));
    }

    @Override
    protected void initData() {
        appointmentLayout.setOnClickListener(this);
        dayPicker.setOnValueChangedListener(dayChangeListener);
        hourPicker.setOnValueChangedListener(hourChangeListener);
        minutePicker.setOnValueChangedListener(minuteChangeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                finish();
                break;
            // A start already before the current minute goes through BeginConfTask; any other
            // start goes through AppointConfTask.
            case R.id.conf_appointment:
                if (isStartBeforeNow()) {
                    new BeginConfTask(this).execute();
                } else {
                    task = new AppointConfTask(this);
                    task.execute();

                }
                break;
        }
    }

    private NumberPicker.OnValueChangeListener dayChangeListener =
            new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The picker is recentred on 3 after every change, so newVal - oldVal is the
                    // number of days scrolled; moving from 3 to 5 adds two days.
                    calendar.add(Calendar.DATE, newVal - oldVal);
                    // A past result resets the calendar to now, and one more than thirty days
                    // ahead clamps it to exactly thirty days from now; only one of these applies.
                    if (isStartBeforeNow()) {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                    } else if (isBeyondThirtyDays()) {
                        calendar.setTimeInMillis((long) (System.currentTimeMillis() + 30 * 24 * 3600 * 1000.0));
                    }
                    // Labels are rebuilt relative to the new calendar and the picker returns to
                    // slot 3.
                    initDayPicker();
                }
            };
    /**
     * When the chosen hour puts the start before the current minute, both pickers snap to the
     * current hour and minute; setValue does not trigger listeners, so the snap does not cascade.
     */
    private NumberPicker.OnValueChangeListener hourChangeListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                    if (isStartBeforeNow()) {
                        hourPicker.setValue(currentHour);
                        minutePicker.setValue(currentMinute);
                    }
                }
            };
    private NumberPicker.OnValueChangeListener minuteChangeListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                    // Detects minute wraparound. Rolling 59 to 0 gives a difference of -59 and
                    // advances the hour, so 10:59 scrolled up becomes 11:00. Rolling 0 to 59 gives
                    // +59 and moves the hour back.
                    if (picker.getValue() == 0 && newVal - oldVal == -59) {
                        int hour = hourPicker.getValue();
                        hour = hour + 1;
                        hourPicker.setValue(hour);
                    } else if (picker.getValue() == 59 && newVal - oldVal == 59) {
                        int hour = hourPicker.getValue();
                        hour = hour - 1;
                        hourPicker.setValue(hour);
                    }
                    // Same past-time guard as the hour listener, applied after any carry.
                    if (isStartBeforeNow()) {
                        hourPicker.setValue(currentHour);
                        minutePicker.setValue(currentMinute);
                    }
                }
            };

}
