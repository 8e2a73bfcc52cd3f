/*
 * Receives broadcasts for the service and dispatches on their extras. These carry light samples to
 * record, sensor on or off commands, and a data-refresh request.
 */
package com.pelbenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ServiceSensorReceiver extends BroadcastReceiver {
    final SunmonitorService service;

    ServiceSensorReceiver(SunmonitorService outer) {
        service = outer;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        Bundle b = i.getExtras();
        if (b != null) {
            float lux = b.getFloat("LUX", -1);
            long ts = b.getLong("TIMESTAMP", -1);
            int sensor = b.getInt("LIGHTSENSOR", -1);
            boolean dbNet = b.getBoolean("UPDATE_DB_NET", false);
            // −1 is the "absent" value; a sample is recorded only when both lux and timestamp are
            // present.
            if (lux != -1 && ts != -1) {
                service.recordDose(lux, ts);
            }
            // Only 1 and 0 act; any other value is ignored.
            if (sensor != -1) {
                if (sensor == 1) {
                    service.registerSensor();
                } else if (sensor == 0) {
                    service.unregisterSensor();
                }
            }

            // The checks are independent, so one intent can record a sample, switch the sensor and
            // refresh data together.
            if (dbNet) {
                service.refreshData();
            }
        }
    }
}
