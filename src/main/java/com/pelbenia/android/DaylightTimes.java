/*
 * Works out today's sunrise and sunset as epoch milliseconds from the shared latitude and
 * longitude, and decides whether it is currently daytime. Each time method asks SolarCalculator
 * for seconds after GMT midnight. It splits that into hour, minute and second, builds a calendar
 * for today in the default zone, then adds the zone offset. isDaytime records its answer in
 * SharedState.isDaytime, which other classes read.
 */
package com.pelbenia.android;

import android.app.AlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DaylightTimes {

    /**
     * Returns {seconds, minutes, hours} in that order, so callers index 2 for the hour. For
     * example, 23400 gives 6 hours, 1800 left, 30 minutes, 0 seconds, so {0, 30, 6}.
     */
    private int[] splitSeconds(long totalSecs) {
        int h;
        int m;
        int s;
        int[] timesOfDay = new int[3];

        h = (int) (totalSecs / 3600);
        totalSecs = totalSecs - (h * 3600);
        m = (int) (totalSecs / 60);
        totalSecs = totalSecs - (m * 60);
        s = (int) (totalSecs);
        timesOfDay[0] = s;
        timesOfDay[1] = m;
        timesOfDay[2] = h;

        return timesOfDay;
    }

    private int[] currentDate() {
        int[] date = new int[3];

        Calendar c = Calendar.getInstance();
        date[0] = c.get(Calendar.YEAR);
        date[1] = c.get(Calendar.MONTH);
        date[2] = c.get(Calendar.DAY_OF_MONTH);

        return date;
    }

    /**
     * The window is inclusive at both ends. Both bounds are computed even when alwaysDaytime skips
     * the comparison.
     */
    public boolean isDaytime() {
        long currentTime = System.currentTimeMillis();

        long rise;
        long set;
        boolean isDaytime;

        set = sunsetMillis();
        rise = sunriseMillis();

        // alwaysDaytime overrides the solar times and forces both the return value and the shared
        // flag to true.
        if (SharedState.alwaysDaytime) {
            SharedState.isDaytime = true;
            isDaytime = true;
        } else {
            if ((currentTime >= rise) && (currentTime <= set)) {
                isDaytime = true;
                SharedState.isDaytime = true;
            } else {
                isDaytime = false;
                SharedState.isDaytime = false;
            }
        }

        return isDaytime;
    }

    /**
     * The longitude is negated before the call, so the calculator receives it with the opposite
     * sign to SharedState.
     */
    public long sunriseMillis() {
        SolarCalculator sunCalc = new SolarCalculator();
        int[] timesOfDay;
        int[] date = currentDate();
        int year = date[0];
        int month = date[1];
        int day = date[2];

        // the calculator expects months 1-12, Calendar gives 0-11
        timesOfDay = splitSeconds(sunCalc.sunriseSeconds(year, month + 1, day,
                SharedState.latitude, -SharedState.longitude));
        int hour = timesOfDay[2];
        int min = timesOfDay[1];
        int sec = timesOfDay[0];

        // GregorianCalendar is lenient by default, so hour values outside 0 to 23 from
        // splitSeconds roll into the adjacent day rather than failing.
        GregorianCalendar cal = new GregorianCalendar(year, month, day, hour,
                min, sec);
        long millis = cal.getTimeInMillis();
        Date date2 = cal.getTime();

        TimeZone timeZone = cal.getTimeZone();
        // Get the Offset from GMT taking DST into account
        int offset = timeZone.getRawOffset();
        // Daylight saving time adds exactly one hour (AlarmManager.INTERVAL_HOUR is 3600000 ms),
        // whatever the zone's own saving is.
        if (timeZone.inDaylightTime(date2)) {
            offset += AlarmManager.INTERVAL_HOUR;
        }
        millis += offset;

        return millis;
    }

    public long sunsetMillis() {
        SolarCalculator sunCalc = new SolarCalculator();
        int[] timesOfDay;
        int[] date = currentDate();
        int year = date[0];
        int month = date[1];
        int day = date[2];

        // the calculator expects months 1-12, Calendar gives 0-11
        timesOfDay = splitSeconds(sunCalc.sunsetSeconds(year, month + 1, day,
                SharedState.latitude, -SharedState.longitude));
        int hour = timesOfDay[2];
        int min = timesOfDay[1];
        int sec = timesOfDay[0];

        GregorianCalendar cal = new GregorianCalendar(year, month, day, hour,
                min, sec);
        long millis = cal.getTimeInMillis();
        Date date2 = cal.getTime();

        TimeZone timeZone = cal.getTimeZone();
        // Get the Offset from GMT taking DST into account
        int offset = timeZone.getRawOffset();
        if (timeZone.inDaylightTime(date2)) {
            offset += AlarmManager.INTERVAL_HOUR;
        }
        millis += offset;

        return millis;
    }

}
