/*
 * Receives broadcasts for the wearable listener, relaying sun events to the watch and starting or
 * stopping its sensor listening.
 */
package com.pelbenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class WearableBroadcastReceiver extends BroadcastReceiver {
    final WearableListener listener;

    WearableBroadcastReceiver(WearableListener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        Bundle b = i.getExtras();
        if (b != null) {
            // −1 means the extra is absent; only 1 and 0 act.
            int sensor = b.getInt("LIGHTSENSOR", -1);

            boolean sunrise = b.getBoolean("SUNRISE", false);
            boolean sunset = b.getBoolean("SUNSET", false);

            if (sunrise) {
                listener.sendSunStatus(false);
            }
            if (sunset) {
                listener.sendSunStatus(false);
            }
            // These checks are independent of the sun flags, so one intent can do both.
            if (sensor != -1) {
                if (sensor == 1) {
                    listener.startListening();
                } else if (sensor == 0) {
                    listener.stopListening();
                }
            }
        }
    }
}
