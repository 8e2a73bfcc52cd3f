/*
 * Shows the EULA and privacy-policy dialogs until the user accepts. Both dialogs read the same
 * "eula" preference and appear only while it is false. Both use AcceptClickListener to set that
 * flag and start the services. Their negative buttons finish the activity through
 * CancelClickListener or DeclineClickListener.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EulaDialogHelper {

    public EulaDialogHelper() {
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean isEulaAccepted(Activity activity) {
        boolean accepted = false;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        accepted = settings.getBoolean("eula", false);
        return accepted;
    }

    /**
     * The only differences from showEula are the string resources and the decline listener.
     * Accepting either dialog sets the same flag, so accepting one suppresses both.
     */
    final void showPrivacyPolicy(final Activity activity) {
        String title = activity.getString(R.string.privacy_policy_title);
        String message = activity.getString(R.string.privacy_policy);
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        final boolean accepted = settings.getBoolean("eula", false);
        // When the flag is already true the method does nothing, so repeated calls are harmless.
        if (!accepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.accept),
                            new AcceptClickListener(this, settings, activity))
                    .setNegativeButton(android.R.string.cancel,
                            new DeclineClickListener(this, activity));
            builder.create().show();
        }
    }

    public void showEula(final Activity activity) {
        String title = activity.getString(R.string.eula_title);
        String message = activity.getString(R.string.eula);
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        final boolean accepted = settings.getBoolean("eula", false);
        // The dialog is built fresh on every call while unaccepted; nothing here stops two being
        // shown if the method is called twice.
        if (!accepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.accept),
                            new AcceptClickListener(this, settings, activity))
                    .setNegativeButton(android.R.string.cancel,
                            new CancelClickListener(this, activity));
            builder.create().show();
        }
    }
}
