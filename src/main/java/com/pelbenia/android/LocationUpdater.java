package com.pelbenia.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdater implements LocationListener {
    final SunmonitorService service;
    Context context;

    LocationUpdater(SunmonitorService outer, SunmonitorService ctx) {
        service = outer;
        context = ctx;
    }

    /**
     * Picks the best enabled provider with low power and coarse accuracy, and keeps its name in
     * service.locationProvider for the request below; null when none is enabled.
     */
    public void requestUpdates() {
        Criteria crit = new Criteria();
        crit.setPowerRequirement(Criteria.POWER_LOW);
        crit.setAccuracy(Criteria.ACCURACY_COARSE);
        service.locationProvider = service.locationManager.getBestProvider(crit, true);
        long timeMillis = 3600000; // Update location after 1 hour.
        float meters = 80467; // Or, if it moves 50 miles, no matter how small
                              // the time has elapsed.
        // With every provider off there is none to ask.
        if (service.locationProvider != null) {
            service.locationManager.requestLocationUpdates(service.locationProvider,
                    timeMillis, meters, this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        double lat, lng, alt;

        lat = loc.getLatitude();
        lng = loc.getLongitude();
        alt = loc.getAltitude();

        // A zero coordinate is taken as no value, so the previous SharedState value stays.
        if (lat != 0) {
            SharedState.latitude = lat;
        }
        if (lng != 0) {
            SharedState.longitude = lng;
        }
        if (alt != 0) {
            SharedState.altitude = alt;
        } else {
            // Without altitude in this fix, fall back to the last GPS fix, and use it only if it
            // is nonzero.
            Location l = service.locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l != null) {
                alt = l.getAltitude();
                if (alt != 0) {
                    SharedState.altitude = alt;
                }
            }
        }

        // One-shot startup work: awaitingFirstFix is cleared first, so later fixes only update the
        // coordinates.
        if (service.awaitingFirstFix) {
            service.awaitingFirstFix = false;

            // Intensity is recomputed before the sunrise broadcast and the sensor start, so the
            // first dose uses the current sun position.
            if (service.sunTimes.isDaytime()) {
                service.doseCalculator.updateIntensity();
                service.broadcastSunEvent(true);
                service.registerSensor();
            } else {
                service.broadcastSunEvent(false);
            }

            // These run only after SharedState holds this fix's coordinates.
            service.alarmReceiver = new AlarmManagerBroadcastReceiver();
            service.alarmReceiver.scheduleSunsetAlarm(context);
            service.alarmReceiver.scheduleSunsetNotice(context);
            service.alarmReceiver.scheduleSunriseAlarm(context);
            service.alarmReceiver.scheduleDataTimer(context);
            service.alarmReceiver.scheduleDbUpdate(context);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        requestUpdates();
    }

    @Override
    public void onProviderEnabled(String provider) {
        requestUpdates();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        requestUpdates();
    }

}
