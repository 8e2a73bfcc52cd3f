/*
 * Handles the cancel button of the privacy-policy dialog by closing the host activity.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
    final EulaDialogHelper owner;
    final Activity activity;

    DeclineClickListener(EulaDialogHelper h, Activity a) {
        owner = h;
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "eula" flag is left false, so showPrivacyPolicy offers the dialog again later.
        activity.finish();
    }
};
