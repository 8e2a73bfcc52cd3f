/*
 * Computes sunrise and sunset for a date and location as seconds after GMT midnight. Each public
 * method converts the date to a Julian day. It estimates the event time from the hour angle, the
 * equation of time and the solar declination. It then repeats the estimate once at the Julian
 * century of that first result. The orbital helpers all take Julian centuries and return degrees,
 * except equationOfTime, which returns minutes.
 */
package com.pelbenia.android;

public class SolarCalculator {

    private double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Returns radians. When the argument is outside −1 to 1, as on days with no sunrise or sunset,
     * acos gives NaN.
     */
    private double sunriseHourAngle(double latitude, double solarDec) {
        double latRad = toRadians(latitude);
        double sdRad = toRadians(solarDec);
        double haArg = (Math.cos(toRadians(90.833)) / (Math.cos(latRad) * Math
                .cos(sdRad)) - Math.tan(latRad) * Math.tan(sdRad));
        return Math.acos(haArg);
    }

    /**
     * 720 is noon in minutes and each degree is 4 minutes. For example, longitude 0 and hour angle
     * 90° give delta −90, timeDiff −360 and about 360 minus eqTime, or roughly 06:00 UTC.
     */
    private double sunriseMinutes(double jd, double latitude, double longitude) {
        double tc = julianCentury(jd);

        double eqTime = equationOfTime(tc);
        double solarDec = declination(tc);
        double hourAngle = sunriseHourAngle(latitude, solarDec);

        double delta = longitude - toDegrees(hourAngle);
        double timeDiff = 4 * delta;
        double timeUTC = 720 + timeDiff - eqTime;

        // second pass
        double newT = julianCentury(centuryToJulianDay(tc) + timeUTC
                / (60 * 24));
        // The refined century places the declination and equation of time at the estimated event
        // time rather than at midnight.
        eqTime = equationOfTime(newT);
        solarDec = declination(newT);
        hourAngle = sunriseHourAngle(latitude, solarDec);

        delta = longitude - toDegrees(hourAngle);
        timeDiff = 4 * delta;
        timeUTC = 720 + timeDiff - eqTime;
        return timeUTC;
    }

    /**
     * Integer division truncates toward zero here, unlike the Math.floor used in JulianDate.
     */
    private double julianDay(int year, int month, int day) {
        int Y = year, M = month, D = day;
        if (M <= 2) {
            Y -= 1;
            M += 12;
        }
        // Integer division truncates. For example, 2000-01-01 gives Y 1999, M 13, A 19, B -13 and
        // JD 2451544.5, which is midnight UTC.
        int A = Y / 100;
        int B = 2 - A + A / 4;
        return Math.floor(365.25 * (Y + 4716)) + Math.floor(30.6001 * (M + 1))
                + D + B - 1524.5;
    }

    private double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /**
     * Identical to sunriseHourAngle except for the sign, which moves the event after noon in
     * sunsetMinutes.
     */
    private double sunsetHourAngle(double latitude, double solarDec) {
        double latRad = toRadians(latitude);
        double sdRad = toRadians(solarDec);
        double haArg = (Math.cos(toRadians(90.833)) / (Math.cos(latRad) * Math
                .cos(sdRad)) - Math.tan(latRad) * Math.tan(sdRad));
        return -Math.acos(haArg);
    }

    /**
     * With the negative hour angle, delta grows; for example, longitude 0 and hour angle −90° give
     * timeDiff +360 and about 1080 minus eqTime.
     */
    private double sunsetMinutes(double jd, double latitude, double longitude) {
        double tc = julianCentury(jd);

        double eqTime = equationOfTime(tc);
        double solarDec = declination(tc);
        double hourAngle = sunsetHourAngle(latitude, solarDec);

        double delta = longitude - toDegrees(hourAngle);
        double timeDiff = 4 * delta;
        double timeUTC = 720 + timeDiff - eqTime;

        // second pass - iterating produces a more accurate result.
        double newT = julianCentury(centuryToJulianDay(tc) + timeUTC
                / (60 * 24));
        eqTime = equationOfTime(newT);
        solarDec = declination(newT);
        hourAngle = sunsetHourAngle(latitude, solarDec);

        delta = longitude - toDegrees(hourAngle);
        timeDiff = 4 * delta;
        timeUTC = 720 + timeDiff - eqTime;
        return timeUTC;
    }

    // mean obliquity of the ecliptic, in degrees
    private double meanObliquity(double julianCent) {
        // The result in degrees is 23 + 26/60 + sec/3600.
        double sec = 21.448
                - julianCent
                * (46.8150 + julianCent * (0.00059 - julianCent * (0.001813)));
        double e0 = 23.0 + (26.0 + (sec / 60.0)) / 60.0;
        return e0;
    }

    /**
     * Brings the value back toward 0 to 360 by whole turns.
     */
    private double meanLongitude(double jt) {
        double l = 280.46646 + jt * (36000.76983 + 0.0003032 * jt);
        while (((int) l > 360)) {
            l -= 360.0;
        }
        while (l < 0) {
            l += 360.0;
        }
        return l;
    }

    private double correctedObliquity(double jt) {
        double e0 = meanObliquity(jt);
        double omega = 125.04 - 1934.136 * jt;
        double e = e0 + 0.00256 * Math.cos(toRadians(omega));
        return e;
    }

    private double eccentricity(double t) {
        double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        return e;
    }

    private double meanAnomaly(double jt) {
        double m = 357.52911 + jt * (35999.05029 - 0.0001537 * jt);
        return m;
    }

    /**
     * Returns minutes of time: Etime is in radians, so converting to degrees and multiplying by 4
     * gives minutes.
     */
    private double equationOfTime(double t) {
        double epsilon = correctedObliquity(t);
        double l0 = meanLongitude(t);
        double e = eccentricity(t);
        double m = meanAnomaly(t);

        double y = Math.tan(toRadians(epsilon) / 2.0);
        y *= y;

        double sin2l0 = Math.sin(2.0 * toRadians(l0));
        double sinm = Math.sin(toRadians(m));
        double cos2l0 = Math.cos(2.0 * toRadians(l0));
        double sin4l0 = Math.sin(4.0 * toRadians(l0));
        double sin2m = Math.sin(2.0 * toRadians(m));

        double Etime = y * sin2l0 - 2.0 * e * sinm + 4.0 * e * y * sinm
                * cos2l0 - 0.5 * y * y * sin4l0 - 1.25 * e * e * sin2m;

        return toDegrees(Etime) * 4.0;
    }

    private double julianCentury(double jd) {
        return (jd - 2451545.0) / 36525.0;
    }

    private double trueLongitude(double jt) {
        double l0 = meanLongitude(jt);
        double c = equationOfCenter(jt);
        return l0 + c;
    }


    private double apparentLongitude(double jt) {
        double o = trueLongitude(jt);
        double omega = 125.04 - 1934.136 * jt;
        double lambda = o - 0.00569 - 0.00478 * Math.sin(toRadians(omega));
        return lambda;
    }

    /**
     * Returns degrees from asin(sin obliquity × sin apparent longitude).
     */
    private double declination(double jt) {
        double e = correctedObliquity(jt);
        double lambda = apparentLongitude(jt);
        return toDegrees(Math.asin(Math.sin(toRadians(e))
                * Math.sin(toRadians(lambda))));
    }

    private double centuryToJulianDay(double tc) {
        return (tc * 36525) + 2451545.0;
    }

    private double equationOfCenter(double jt) {
        double m = meanAnomaly(jt);
        double mrad = toRadians(m);
        double sinm = Math.sin(mrad);
        double sin2m = Math.sin(mrad + mrad);
        double sin3m = Math.sin(mrad + mrad + mrad);
        double c = sinm
                * (1.914602 - jt * (0.004817 + 0.000014 * jt)) + sin2m
                * (0.019993 - 0.000101 * jt) + sin3m * 0.000289;
        return c;
    }

    /**
     * Returns the sunset time in seconds after GMT midnight for the given
     * date and location.
     */
    public long sunsetSeconds(int year, int month, int day, double latitude,
            double longitude) {
        // month must be 1 to 12, as DaylightTimes supplies.
        final double jd = julianDay(year, month, day);
        final double sunsetMinutes = sunsetMinutes(jd, latitude, longitude);

        // The cast truncates toward zero; a NaN from a polar day or night becomes 0. Results are
        // not wrapped into 0 to 86400.
        return ((long) (sunsetMinutes * 60));
    }

    public long sunriseSeconds(int year, int month, int day, double latitude,
            double longitude) {

        final double jd = julianDay(year, month, day);
        double sunriseMinutes = sunriseMinutes(jd, latitude, longitude);

        // Minutes times 60 gives seconds, as in sunsetSeconds.
        return ((long) (sunriseMinutes * 60));

    }
}
