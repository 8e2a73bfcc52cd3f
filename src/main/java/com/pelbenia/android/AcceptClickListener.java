/*
 * Handles the accept button of the EULA and privacy-policy dialogs. It records acceptance in
 * shared preferences, closes the dialog and starts the two background services.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class AcceptClickListener implements DialogInterface.OnClickListener {
    final EulaDialogHelper owner;
    final SharedPreferences preferences;
    final Activity activity;

    AcceptClickListener(EulaDialogHelper h, SharedPreferences p, Activity a) {
        owner = h;
        preferences = p;
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "eula" flag written here is the one that EulaDialogHelper reads, so once it is true
        // neither dialog is shown again.
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("eula", true);
        // commit() writes synchronously, so the flag is already stored before the services start
        // and before anything reads it again.
        edit.commit();
        dialog.dismiss();

        Intent i = new Intent(activity, SunmonitorService.class);
        activity.startService(i);
        i = new Intent(activity, WearableListener.class);
        activity.startService(i);
    }
};
