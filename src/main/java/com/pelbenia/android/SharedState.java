/*
 * Holds process-wide static settings and readings: location, dose thresholds, watch and sensor
 * modes, and the daytime flags.
 */
package com.pelbenia.android;

public class SharedState {

    public static double latitude;
    public static double longitude;
    public static double altitude;

    public static double baseThreshold = 0.5;

    public static boolean watchEnabled = false;
    public static int sensorMode = 0;

    public static boolean alwaysDaytime = false;
    public static boolean isDaytime = false;

    /**
     * Set once when the class loads: high 0.5 and low 0.125 from a base of 0.5. Changing
     * baseThreshold later does not update them unless they are reassigned.
     */
    public static double highThreshold = 1.0 * baseThreshold;
    public static double lowThreshold = 0.25 * baseThreshold;

}
