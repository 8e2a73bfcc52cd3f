/*
 * Handles the cancel button of the EULA dialog by closing the host activity.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final EulaDialogHelper owner;
    final Activity activity;

    CancelClickListener(EulaDialogHelper h, Activity a) {
        owner = h;
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "eula" flag stays unset, so showEula brings the dialog up again on the next launch.
        activity.finish();
    }
};
