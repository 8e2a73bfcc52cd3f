/*
 * Estimates accumulated sun exposure in SED from light-sensor lux readings. updateIntensity
 * derives an intensity factor from the sun's current zenith angle through an air-mass and
 * attenuation model. updateDose then turns each lux sample into a rate and integrates it over the
 * time since the previous sample. The dose, rate and intensity are static, so every instance
 * shares them. The dose also drives a three-level dial status against the SharedState thresholds.
 */
package com.pelbenia.android;

import android.os.SystemClock;

import java.util.GregorianCalendar;

public class DoseEstimator {

    private static double doseRate;
    private static double dose = 0;
    /**
     * Per-instance time of the last sample, in elapsed-realtime milliseconds; unlike dose it is
     * not shared.
     */
    private long lastUpdate = 0;
    private static double intensity;

    public DoseEstimator() {

    }

    // relative air mass for a zenith angle (degrees) and station height
    private double airMass(double zenithAngle, double stnHeight) {

        // With zenith 0 and height 0 this gives sqrt(708² + 1417) − 708 = sqrt(502681) − 708 = 709
        // − 708 = 1.
        stnHeight /= 9000.0;

        zenithAngle = Math.PI * zenithAngle / 180.0;

        return Math.sqrt(Math.pow(((708 + stnHeight) * Math.cos(zenithAngle)),
                2)
                + (2 * 708 + 1 + stnHeight) * (1 - stnHeight))
                - (stnHeight + 708) * Math.cos(zenithAngle);
    }

    public static double getDose() {
        return dose;
    }

    private double computeDoseRate(double lux) {

        double radiationRate;

        // For example, 93000 lux becomes 1000. With intensity 0.0411 (air mass 1) the rate is
        // 0.00175 × 1000 × 0.0411 ≈ 0.072.
        lux = lux / 93.0;

        radiationRate = (0.00175 * lux * intensity);
        
        // In always-daytime mode a fixed factor of 0.1 replaces the zenith-based intensity.
        if (SharedState.alwaysDaytime) {
            radiationRate = 0.00175 * lux * 0.1;
        }

        return radiationRate;
    }

    private double attenuation(double opticalDepth) {

        // Air mass 1 gives 0.0721 × e^−0.562 ≈ 0.0721 × 0.570 ≈ 0.0411.
        return 0.0721 * Math.exp(-0.562 * opticalDepth);
    }

    /**
     * Returns 3 above high, 1 below low and 2 in between. A dose exactly equal to lowThreshold
     * matches no branch and returns -1.
     */
    public static int getDialStatus() {
        int dial = -1;

        if (dose > SharedState.highThreshold) {
            dial = 3;
        } else if (dose < SharedState.lowThreshold) {
            dial = 1;
        } else if (dose > SharedState.lowThreshold) {
            dial = 2;
        }
        return dial;
    }

    private double currentZenith() {
        GregorianCalendar calendar = new GregorianCalendar();

        // Uses the shared coordinates, so updateIntensity gives meaningful values only after a
        // location has been stored there.
        SunPosition sunPosition = SolarPositionCalculator.calculate(calendar,
                SharedState.latitude, SharedState.longitude,
                SharedState.altitude, 67.0, 1010.0, 11.0);

        return sunPosition.getZenith();// zenith angle in degrees
    }

    public double getDoseRate() {
        return doseRate;
    }

    public void setDose(double sed) {
        dose = sed;
    }

    public void updateDose(double lux) {

        long now = SystemClock.elapsedRealtime();

        // a gap of a minute or more adds nothing to the dose
        if ((now - lastUpdate) >= 60000) {
            lastUpdate = now;
        }

        doseRate = computeDoseRate(lux);

        // The product rate × 0.04 × seconds; for example, rate 2 over 30000 ms adds 2 × 0.04 × 30
        // = 2.4.
        dose += doseRate * (0.04) * (now - lastUpdate) * 0.001;
        lastUpdate = now;
    }

    public void resetDose() {
        dose = 0;
    }

    /**
     * Call this before updateDose whenever the sun's position changes, since computeDoseRate reads
     * the stored intensity.
     */
    public void updateIntensity() {
        double zenith = currentZenith();

        double opticalDepth = airMass(zenith, SharedState.altitude);

        intensity = attenuation(opticalDepth);
    }

}
