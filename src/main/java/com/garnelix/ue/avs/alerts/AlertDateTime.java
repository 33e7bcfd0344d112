package com.garnelix.ue.avs.alerts;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Wraps the date and time of an alert and converts it from and to the ISO 8601 format used in the
 * Alerts.SetAlert message.
 */
public class AlertDateTime {

    /**
     * Starts at the current time in the default time zone. The constructors can only overwrite it.
     */
    private GregorianCalendar mAlertDateTime = new GregorianCalendar();

    public AlertDateTime() {

    }

    /**
     * On a ParseException the stack trace is printed and the current time is kept.
     */
    public AlertDateTime(String dateString) {
        this();
        // Date Time format (YYYY-MM-DD‘T’HH:mm:ss±HHmm).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            mAlertDateTime.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public AlertDateTime(long timeMillis) {
        this();
        mAlertDateTime.setTime(new Date(timeMillis));
    }

    public Date getDate() {
        return mAlertDateTime.getTime();
    }

    public long getTimeInMillis() {
        return mAlertDateTime.getTimeInMillis();
    }

    /**
     * java.sql.Time holds only hour, minute and second, so the date part is dropped.
     */
    public Time getTime() {
        return new Time(mAlertDateTime.get(GregorianCalendar.HOUR_OF_DAY), mAlertDateTime.get(GregorianCalendar.MINUTE),
                mAlertDateTime.get(GregorianCalendar.SECOND));
    }

    /**
     * The Z pattern letter writes the offset as ±HHmm, for example +0100. The result is also
     * printed to stdout.
     */
    @Override
    public String toString() {
        // Date Time format (YYYY-MM-DD‘T’HH:mm:ss±HHmm).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String dateStr = sdf.format(mAlertDateTime.getTime());
        System.out.println(dateStr);
        return dateStr;
    }
}
