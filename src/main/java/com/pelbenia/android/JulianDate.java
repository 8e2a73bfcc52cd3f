/*
 * Computes a Julian day number from a calendar instant and derives Julian centuries and millennia
 * from it. The constructor converts the date to a GMT calendar and computes the day number at that
 * point, so the object is immutable afterwards. An extra seconds-of-day value is kept apart and
 * added only by the precise getters.
 */
package com.pelbenia.android;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class JulianDate {

    private final GregorianCalendar utcCalendar;

    private final double julianDay;
    private final double secondsOfDay;

    /**
     * julianDay is computed from utcCalendar, so the conversion must run first.
     */
    public JulianDate(final GregorianCalendar date, double secondsOfDay) {
        this.utcCalendar = toUtcCalendar(date);
        this.julianDay = computeJulianDay();

        this.secondsOfDay = secondsOfDay;
    }

    /**
     * Copies the instant into a GMT calendar, so the fields read later are UTC values; the era is
     * copied across as well.
     */
    private GregorianCalendar toUtcCalendar(final GregorianCalendar jDate) {
        GregorianCalendar utcCal = new GregorianCalendar(
                TimeZone.getTimeZone("GMT"));
        utcCal.setTimeInMillis(jDate.getTimeInMillis());
        utcCal.set(GregorianCalendar.ERA, jDate.get(GregorianCalendar.ERA));
        return utcCal;
    }

    /**
     * Years before the common era become negative. For example, 2000-01-01 12:00 UTC gives Y 1999,
     * M 13, D 1.5, PART_1 2452653, PART_2 428, jd 2451558, A 19, B −13, and the result is
     * 2451545.0.
     */
    private double computeJulianDay() {
        int Y;
        if (utcCalendar.get(GregorianCalendar.ERA) == GregorianCalendar.AD) {
            Y = utcCalendar.get(GregorianCalendar.YEAR);
        } else {
            Y = -utcCalendar.get(GregorianCalendar.YEAR);
        }
        int M = utcCalendar.get(GregorianCalendar.MONTH) + 1;
        // January and February are counted as months 13 and 14 of the previous year.
        if (M < 3) {
            M += 12;
            Y--;
        }
        double hours = utcCalendar.get(GregorianCalendar.HOUR_OF_DAY)
                + (utcCalendar.get(GregorianCalendar.MINUTE) + (utcCalendar
                        .get(GregorianCalendar.SECOND) / 60.0)) / 60.0;
        double D = utcCalendar.get(GregorianCalendar.DAY_OF_MONTH)
                + (hours / 24.0d);

        double PART_1 = Math.floor(365.25 * (Y + 4716.0));
        double PART_2 = Math.floor(30.6001 * (M + 1.0));
        double jd = D + (PART_1 + PART_2) - 1524.5;

        // Gregorian calendar correction
        double A = Math.floor(Y / 100.0d);
        double B = 0;
        // The correction applies only above 2299160; earlier dates keep B at 0.
        if (jd > 2299160) {
            B = 2 - A + Math.floor(A / 4.0d);
        }

        return B + jd;
    }

    public double getJulianDay() {
        return julianDay;
    }

    /**
     * secondsOfDay is added on top of julianDay, which already includes the calendar's time of
     * day. For example, 43200 seconds adds 0.5.
     */
    public double getPreciseJulianDay() {
        return julianDay + (secondsOfDay / 86400);
    }

    /**
     * Days from 2451545.0 divided by 36525; for example, a day number of 2488070 gives exactly
     * 1.0.
     */
    public double julianCenturies() {
        return (julianDay - 2451545.0d) / 36525.0d;
    }

    public double preciseJulianCenturies() {
        return (getPreciseJulianDay() - 2451545.0d) / 36525.0d;
    }

    public double julianMillennia() {
        return preciseJulianCenturies() / 10.0d;
    }

    @Override
    public String toString() {
        return String.format("%.5f", julianDay);
    }

}
