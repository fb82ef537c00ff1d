package com.symenix.android.base.helper;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Date parsing and formatting for server dates and event times.
 * <p>
 * Server dates are ISO-8601 text (2026-03-01T18:30:00Z); one without a zone is UTC. Event times
 * come with a time zone difference in milliseconds (FeedBlockData.getEventTimezoneDiff): -1 means
 * the event has none, and its times are shown in the schedule zone (config 54) or, when that is
 * empty, the device zone; any other value is the event's own offset from UTC.
 * <p>
 * The event formats write am/pm in lower case ("7:30 pm"); callers upper-case them where wanted.
 */
public class DateTimeHelper {

    private static final String mLogTag = "DATE_TIME_HELPER";

    /** Zone device times are shown in: the device's zone. */
    public static TimeZone timeZone = TimeZone.getDefault();

    private static final String LONG_DATE_TIME = "EEEE, MMMM d, yyyy h:mm a";
    private static final String LONG_TIME = "h:mm a";
    private static final Pattern TIME_12H = Pattern.compile("^(1[0-2]|0?[1-9]):[0-5]\\d(:[0-5]\\d)?\\s*([AaPp]\\.?[Mm]\\.?)$");
    private static final Pattern TIME_24H = Pattern.compile("^([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?$");

    private DateTimeHelper() {
    }

    // ----- Server dates

    /**
     * Reads a UTC server date such as "2026-03-01T18:30:00", "2026-03-01T18:30:00Z" or
     * "3/1/2026 6:30:00 PM". A date with its own offset keeps it.
     *
     * @return the instant, which callers format in the device zone; null when empty or unreadable
     */
    public static Date convertUtcToDeviceTimeZone(String utcDate) {
        if (TextUtils.isEmpty(utcDate)) {
            return null;
        }
        String text = utcDate.trim();
        try {
            return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(text.replace(' ', 'T')).toDate();
        } catch (IllegalArgumentException e) {
            // not ISO, try the US form below
        }
        try {
            SimpleDateFormat us = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
            us.setTimeZone(TimeZone.getTimeZone("UTC"));
            return us.parse(text);
        } catch (ParseException e) {
            Logger.e(mLogTag, String.format("Unreadable UTC date [%s]", utcDate));
            return null;
        }
    }

    /**
     * Reads a local calendar date "yyyy-MM-dd", optionally with a time ("yyyy-MM-ddTHH:mm:ss"), in
     * the device zone. Text with an offset is read as that instant.
     *
     * @return the date, or null when empty or unreadable
     */
    public static Date getDateFromString(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        String text = date.trim().replace(' ', 'T');
        try {
            LocalDateTime local = ISODateTimeFormat.localDateOptionalTimeParser().parseLocalDateTime(text);
            return local.toDateTime(DateTimeZone.forTimeZone(timeZone)).toDate();
        } catch (IllegalArgumentException e) {
            // may carry an offset
        }
        try {
            return ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.forTimeZone(timeZone)).parseDateTime(text).toDate();
        } catch (IllegalArgumentException e) {
            Logger.e(mLogTag, String.format("Unreadable date [%s]", date));
            return null;
        }
    }

    /**
     * The date as the server stores it: ISO-8601 in UTC, e.g. "2026-03-01T18:30:00.000Z". Such
     * strings sort in time order.
     *
     * @throws IllegalArgumentException for a null date
     */
    public static String getServerModifiedTimestamp(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }
        return ISODateTimeFormat.dateTime().withZoneUTC().print(date.getTime());
    }

    /**
     * A time for the log, in the device zone: "2026-03-01 13:30:00.000".
     */
    public static String getLocalTimestamp(long millis) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        df.setTimeZone(timeZone);
        return df.format(new Date(millis));
    }

    // ----- Device zone

    /**
     * The device's current offset from UTC as the backend writes it, hours times 100 plus
     * minutes: "-500" for UTC-5, "530" for UTC+5:30, "0" for UTC.
     */
    public static String getCurrentTimezoneOffset() {
        int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        int hours = offsetMinutes / 60;
        int minutes = offsetMinutes % 60;
        return String.valueOf(hours * 100 + minutes);
    }

    /**
     * Short name of the device zone as it is now, e.g. "EST" or "EDT".
     */
    public static String getDeviceTimezoneString() {
        return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT, Locale.US);
    }

    /**
     * The date in the given pattern, in the device zone, with am/pm in lower case.
     *
     * @return the text, or "" for a null date
     */
    public static String getDesiredFormate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return newFormat(pattern, timeZone).format(date);
    }

    /**
     * Whether a game time reads as a clock time, "7:00 PM" or "19:00", as opposed to "TBD".
     */
    public static boolean isValidTimeFormat(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        String t = time.trim();
        return TIME_12H.matcher(t).matches() || TIME_24H.matcher(t).matches();
    }

    // ----- Lists and feeds

    /**
     * Month header for a date-ordered schedule: "March 2026" (default locale) when current (a
     * server UTC date) starts a new month in the device zone, compared with previous; null when it
     * is in the same month as previous or unreadable.
     */
    public static String getSectionHeaderDateForSchedule(String previousDate, String currentDate) {
        Date current = convertUtcToDeviceTimeZone(currentDate);
        if (current == null) {
            return null;
        }
        Date previous = convertUtcToDeviceTimeZone(previousDate);
        if (previous != null) {
            Calendar c1 = Calendar.getInstance(timeZone);
            c1.setTime(previous);
            Calendar c2 = Calendar.getInstance(timeZone);
            c2.setTime(current);
            if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) {
                return null;
            }
        }
        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        df.setTimeZone(timeZone);
        return df.format(current);
    }

    /**
     * Feed time stamp relative to now: "5 min. ago", "2 hours ago", "2 days ago", or the date for
     * items older than a week. "" for a null date.
     */
    public static String getFeedDateTimeString(Date date) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * Feed date written out: "March 1, 2026", in the device zone. "" for a null date.
     */
    public static String getFeedDateTimeString2(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        df.setTimeZone(timeZone);
        return df.format(date);
    }

    /**
     * Tweet time stamp "Mar 1 - 1:30 PM" in the device zone: the date, " - ", then the time.
     */
    public static String getTwiitterDate(long millis) {
        SimpleDateFormat df = new SimpleDateFormat("MMM d", Locale.getDefault());
        df.setTimeZone(timeZone);
        SimpleDateFormat tf = new SimpleDateFormat(LONG_TIME, Locale.getDefault());
        tf.setTimeZone(timeZone);
        Date d = new Date(millis);
        return df.format(d) + " - " + tf.format(d);
    }

    // ----- Event times

    /**
     * Event times in the device zone. See {@link #getEventScheduleTime(Date, Date, String, String, String, long)}.
     */
    public static String getEventScheduleTime(Date start, Date end, String format1, String format2, String separator) {
        return formatEventTime(start, end, format1, format2, separator, timeZone);
    }

    /**
     * The start in format1, then the separator and a second part in format2: the end when there
     * is one, else the start again. So ("EEE, MMM d", "h:mm a", " | ") with no end gives
     * "Sun, Mar 1 | 7:30 pm", and ("h:mm a", "h:mm a", " - ") with an end gives
     * "7:30 pm - 9:00 pm". An empty format2 leaves the second part and the separator off.
     *
     * @param timezoneDiff the event's offset from UTC in ms, or -1 (see the class notes)
     * @return the text, or "" without a start
     */
    public static String getEventScheduleTime(Date start, Date end, String format1, String format2, String separator,
                                              long timezoneDiff) {
        return formatEventTime(start, end, format1, format2, separator, getEventTimeZone(timezoneDiff));
    }

    /**
     * The built-in long form in the device zone, e.g. "Sunday, March 1, 2026 7:30 PM - 9:00 PM"; an
     * end on another day is written out in full. "" without a start.
     */
    public static String getEventScheduleTimeStrLong(Date start, Date end) {
        return formatEventTimeLong(start, end, timeZone);
    }

    /**
     * As {@link #getEventScheduleTimeStrLong(Date, Date)}, in the event's zone.
     */
    public static String getEventScheduleTimeStrLong(Date start, Date end, long timezoneDiff) {
        return formatEventTimeLong(start, end, getEventTimeZone(timezoneDiff));
    }

    /**
     * Whether both times fall on the same calendar day in the event's zone.
     *
     * @throws IllegalArgumentException when a date is missing
     */
    public static boolean isSameDay(Date date1, Date date2, long timezoneDiff) {
        return isSameDay(date1, date2, getEventTimeZone(timezoneDiff));
    }

    /**
     * Whether both times fall on the same calendar day in the zone.
     *
     * @throws IllegalArgumentException when a date is missing
     */
    public static boolean isSameDay(Date date1, Date date2, TimeZone zone) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("date is null");
        }
        Calendar c1 = Calendar.getInstance(zone);
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance(zone);
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static String formatEventTime(Date start, Date end, String format1, String format2, String separator,
                                          TimeZone zone) {
        if (start == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(newFormat(TextUtils.isEmpty(format1) ? LONG_DATE_TIME : format1, zone).format(start));
        if (!TextUtils.isEmpty(format2)) {
            if (separator != null) {
                sb.append(separator);
            }
            sb.append(newFormat(format2, zone).format(end != null ? end : start));
        }
        return sb.toString();
    }

    private static String formatEventTimeLong(Date start, Date end, TimeZone zone) {
        if (start == null) {
            return "";
        }
        SimpleDateFormat full = new SimpleDateFormat(LONG_DATE_TIME, Locale.getDefault());
        full.setTimeZone(zone);
        String text = full.format(start);
        if (end != null) {
            if (isSameDay(start, end, zone)) {
                SimpleDateFormat time = new SimpleDateFormat(LONG_TIME, Locale.getDefault());
                time.setTimeZone(zone);
                text += " - " + time.format(end);
            } else {
                text += " - " + full.format(end);
            }
        }
        return text;
    }

    /**
     * -1: the schedule zone from config 54, or the device zone when that is empty. Otherwise a
     * fixed zone at the given offset from UTC.
     */
    private static TimeZone getEventTimeZone(long timezoneDiff) {
        if (timezoneDiff == -1L) {
            String configZone = null;
            try {
                configZone = Config.Instance.getConfigStrVal(ConfigValue.EventScheduleTimeZone);
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
            return TextUtils.isEmpty(configZone) ? timeZone : TimeZone.getTimeZone(configZone);
        }
        return new SimpleTimeZone((int) timezoneDiff, "Event");
    }

    /**
     * A format in the zone that writes am/pm in lower case.
     */
    private static SimpleDateFormat newFormat(String pattern, TimeZone zone) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        SimpleDateFormat df = new SimpleDateFormat(pattern, symbols);
        df.setTimeZone(zone);
        return df;
    }
}
