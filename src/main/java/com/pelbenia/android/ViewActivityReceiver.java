/*
 * Receives broadcasts for the main activity and updates the sun dial, the watch status icon, the
 * dose and intensity readings, and the cloud cover from the extras.
 */
package com.pelbenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ViewActivityReceiver extends BroadcastReceiver {

    final SunmonitorViewActivity activity;

    ViewActivityReceiver(SunmonitorViewActivity outer) {
        activity = outer;
    }

    @Override
    public void onReceive(Context arg0, Intent i) {
        Bundle b = i.getExtras();
        if (b != null) {
            // Sunrise and sunset both simply redraw the dial, which reads SharedState.isDaytime to
            // choose between sun and moon.
            boolean sunrise = b.getBoolean("SUNRISE", false);
            boolean sunset = b.getBoolean("SUNSET", false);
            if (sunrise) {
                activity.sunView.updateDial();
            }
            if (sunset) {
                activity.sunView.updateDial();
            }
            // The image id is shown only while the watch is enabled; otherwise the off icon
            // replaces it.
            int id = b.getInt("WATCH_IMAGE", -1);
            if (id != -1) {
                if (SharedState.watchEnabled) {
                    activity.watchImage.setImageResource(id);
                } else if (!SharedState.watchEnabled) {
                    activity.watchImage.setImageResource(R.drawable.aw_status_off);
                }
            }

            // −1 marks a missing value in each of these three extras.
            float dose = b.getFloat("DOSE", -1.0f);
            float intensity = b.getFloat("INTENSITY", -1.0f);
            int cloudPct = b.getInt("CLOUD", -1);
            // The dose is passed on only when the intensity arrives with it.
            if (dose != -1.0f && intensity != -1.0f) {
                activity.updateDose(intensity, dose);
            }
            if (cloudPct != -1) {
                activity.updateCloudPct(cloudPct);
            }
        }
    }
}
