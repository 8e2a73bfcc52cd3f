package com.pelbenia.android;

public class SunPosition {
    private final double zenith;
    private final double azimuth;

    /**
     * Arguments come azimuth first, then zenith, the reverse of the field order; both are in
     * degrees, as toString prints them.
     */
    public SunPosition(double azimuth, double zenith) {
        this.zenith = zenith;
        this.azimuth = azimuth;
    }

    /**
     * @category Getters
     * 
     * @return Returns angle between the zenith direction (straight up) and the
     *         line extending from observer to Sun
     */
    public final double getZenith() {
        return this.zenith;
    }

    @Override
    public String toString() {
        return String.format("azimuth %.6f deg, zenith angle %.6f deg",
                this.azimuth, this.zenith);
    }
}
