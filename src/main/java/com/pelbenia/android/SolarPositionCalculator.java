/*
 * Converts the calendar to a ZonedDateTime and passes it, with the site and atmosphere values, to
 * SPA. It keeps just the azimuth and zenith angle of the result in a SunPosition.
 */
package com.pelbenia.android;

import java.util.GregorianCalendar;

import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

/* Sun position by the solarpositioning library's SPA algorithm */
public class SolarPositionCalculator {

	public static SunPosition calculate(GregorianCalendar date, double latitude, double longitude,
			double elevation, double deltaT, double pressure, double temperature) {
		AzimuthZenithAngle position = SPA.calculateSolarPosition(date.toZonedDateTime(), latitude,
				longitude, elevation, deltaT, pressure, temperature);
		return new SunPosition(position.getAzimuth(), position.getZenithAngle());
	}
}
