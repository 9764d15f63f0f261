package com.renlelia.qixin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.xyjt.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing of the timestamps the app stores and receives, and the relative labels shown in lists.
 * Stored stamps are "yyyy/MM/dd HH:mm:ss[:SSS]" or "yyyy-MM-dd HH:mm:ss[:SSS]" (device time); the
 * server uses XEP-0082 UTC stamps ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") or epoch milliseconds.
 */
public class DateUtils {

    /** XEP-0082 UTC stamp, as sent to the server (vcard and archive versions). */
    public static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    /** Local "yyyy-MM-dd HH:mm:ss", for logs and pages. */
    public static final ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }
    };

    /** Pattern of PreferenceStore's stamps. */
    private static final String PREF_STAMP_PATTERN = "yyyy/MM/dd HH:mm:ss:SSS";

    private static final String[] LOCAL_PATTERNS = {
            "yyyy/MM/dd HH:mm:ss:SSS", "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss:SSS", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};

    private static final String[] UTC_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    /**
     * True for a stamp without milliseconds ("yyyy/MM/dd HH:mm:ss"), false for one with them
     * ("...:SSS"), so callers pick the matching parser.
     */
    public static boolean isSecondFormat(String stamp) {
        if (stamp == null) {
            return false;
        }
        String trimmed = stamp.trim();
        int space = trimmed.indexOf(' ');
        if (space < 0) {
            return false;
        }
        String time = trimmed.substring(space + 1);
        int colons = 0;
        for (int i = 0; i < time.length(); i++) {
            if (time.charAt(i) == ':') {
                colons++;
            }
        }
        return colons == 2 && time.indexOf('.') < 0;
    }

    /** Parses any stamp form above (or epoch milliseconds); null when it is none of them. */
    public static Date parse(String stamp) {
        if (TextUtils.isEmpty(stamp)) {
            return null;
        }
        String trimmed = stamp.trim();
        if (trimmed.matches("\\d{9,}")) {
            return new Date(Long.parseLong(trimmed));
        }
        if (trimmed.indexOf('T') > 0) {
            for (String pattern : UTC_PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                try {
                    return format.parse(trimmed);
                } catch (ParseException ignored) {
                }
            }
        }
        for (String pattern : LOCAL_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            try {
                return format.parse(trimmed);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Epoch milliseconds of a stamp, 0 when it cannot be read. */
    public static long toTime(String stamp) {
        Date date = parse(stamp);
        return date != null ? date.getTime() : 0L;
    }

    /** Epoch milliseconds of a server stamp, as text ("0" when it cannot be read). */
    public static String toTimestamp(String stamp) {
        return String.valueOf(toTime(stamp));
    }

    /**
     * A PreferenceStore stamp turned into the server's UTC form; "" when none is stored.
     */
    public static String toTimestamp(Context context, String prefStamp) {
        if (TextUtils.isEmpty(prefStamp)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(PREF_STAMP_PATTERN, Locale.ENGLISH).parse(prefStamp);
            return DATE_FORMAT.get().format(date);
        } catch (ParseException e) {
            Date date = parse(prefStamp);
            return date != null ? DATE_FORMAT.get().format(date) : "";
        }
    }

    /** The given date moved back by the given number of days. */
    public static Date shiftDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    /** Date of the last vcard sync stored in PreferenceStore, null when none. */
    public static Date getVcardSyncDate(Context context) {
        String stamp = PreferenceStore.getLastFetchVcardStamp(context);
        if (TextUtils.isEmpty(stamp)) {
            return null;
        }
        return parse(stamp);
    }

    /** True when now lies between the two stamps (either may be empty, meaning open). */
    public static boolean isNowInRange(String start, String end) {
        long now = System.currentTimeMillis();
        Date from = parse(start);
        Date to = parse(end);
        if ((!TextUtils.isEmpty(start) && from == null) || (!TextUtils.isEmpty(end) && to == null)) {
            return false;
        }
        return (from == null || now >= from.getTime()) && (to == null || now <= to.getTime());
    }

    /**
     * Relative label of a stamp: "HH:mm" today, "yesterday HH:mm" (callers swap the word for the
     * localized one), "MM-dd HH:mm" this year, "yyyy-MM-dd" before. An unreadable stamp is
     * returned as given.
     */
    public static String formatTime(String stamp) {
        Date date = parse(stamp);
        if (date == null) {
            return stamp == null ? "" : stamp;
        }
        return formatRelative(date, "yesterday");
    }

    /** Like formatTime(String), with the localized word for yesterday. */
    public static String formatTimeStamp(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return formatRelative(date, context.getString(R.string.yesterday_text));
    }

    /** "today", "yesterday" or the weekday name of the date. */
    public static String getDayText(Context context, Date date) {
        int days = daysBeforeToday(date);
        if (days == 0) {
            return context.getString(R.string.today_text);
        } else if (days == 1) {
            return context.getString(R.string.yesterday_text);
        }
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    private static String formatRelative(Date date, String yesterday) {
        int days = daysBeforeToday(date);
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
        if (days == 0) {
            return hourMinute;
        } else if (days == 1) {
            return yesterday + " " + hourMinute;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /** Whole calendar days from the date to today (0 today, 1 yesterday, negative in future). */
    private static int daysBeforeToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        clearTime(day);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
