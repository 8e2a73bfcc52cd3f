/*
 * Runs the watch screen: it inflates the layout, hands the stub's inflation callback to
 * EulaDialogHelper, starts SunmonitorService and asks it by broadcast for the sun state. Replies
 * arrive as broadcasts with the action com.pelbenia.MyActivity, which updateReceiver handles only
 * between onResume and onPause, when the receiver is registered.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageView;

public class MyActivity extends Activity {

    private Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new EulaDialogHelper(this));

        serviceIntent = new Intent(this, SunmonitorService.class);
        startService(serviceIntent);
        requestSunUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(updateReceiver);
    }

    ImageView imageView;

    @Override
    protected void onResume() {
        super.onResume();
        if (imageView != null) {
            imageView.setImageResource(SunPosition.zenith);
        }
        registerUpdateReceiver();
        // The receiver is registered first, so the reply to this request can be delivered.
        requestSunUpdate();

    }

        private void registerUpdateReceiver() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelbenia.MyActivity");
            registerReceiver(updateReceiver, intentFilter);
        }

        // Asks the running service to broadcast its current sun state back to this activity.
        private void requestSunUpdate() {
        Intent intent = new Intent("com.pelbenia.SunmonitorService");
        intent.putExtra("GET_SUN_UPDATE", true);
        sendBroadcast(intent);
        }

        /**
         * This receives the reply broadcasts and is built with this activity passed in.
         */
        private BroadcastReceiver updateReceiver = new CancelClickListener(this);

    }
