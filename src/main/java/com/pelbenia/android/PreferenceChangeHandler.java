/*
 * Reacts to any shared-preference change by reapplying all settings, then connecting or shutting
 * down the wearable client to match the watch setting.
 */
package com.pelbenia.android;

import android.content.SharedPreferences;

class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {

    final WearableListener listener;

    PreferenceChangeHandler(WearableListener l) {
        listener = l;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Every key triggers a full reapply, regardless of which one changed. It uses the static
        // appContext, which must already be set.
        SettingsActivity.applySettings(WearableListener.appContext);
        if (SharedState.watchEnabled) {
            if (!listener.googleApiClient.isConnected()) {
                listener.googleApiClient.connect();
            }
        } else if (listener.googleApiClient.isConnected()) {
            // Shutdown runs only when the watch is off and the client is connected.
            listener.shutdown();
        }
    }
}
