package com.pelbenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/* A class to run in the background where it listens for broadcasts,
 * registers light sensor on wearable
 * and receives sensor readings broadcasts from the wearable
 */

public class WearableListener extends com.google.android.gms.wearable.u implements com.google.android.gms.common.api.h,
		com.google.android.gms.common.api.i, com.google.android.gms.wearable.d, com.google.android.gms.wearable.k,
		com.google.android.gms.wearable.o {
	com.google.android.gms.common.api.f googleApiClient;
	private DaylightTimes sunTimes = new DaylightTimes(); 
	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private boolean connected = true;
	private BroadcastReceiver sunReceiver;
	
	static Context appContext;
	
	public WearableListener() {
		this.sunReceiver = new WearableBroadcastReceiver(this);
	}

	private void broadcastLux(float lux, long timestamp) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.pelbenia.SunmonitorService");
		localIntent.setPackage(getPackageName());
		localIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		localIntent.putExtra("LUX", lux); /* just call key LUX to be consistent
										   * with the broadcast from phone sensor */
		localIntent.putExtra("TIMESTAMP", timestamp);
		
		sendBroadcast(localIntent);
	}

	void sendSunStatus(boolean destroyService) {
		/* also ensures onConnected has been called. ensures not null */
		/* if destroying service, avoid race condition by forcing the sun status to 10 */
		if (googleApiClient.c()) {
			
			int sunstatus = DoseEstimator.getDialStatus();
			
			/* if currently nighttime, don't send positive sun status */
			if (!SharedState.isDaytime) {
				sunstatus = 0;
			}
			if (destroyService) {
				sunstatus = 10;
			}
			
			/* simple way to make sure sent path is different every time
			 * makes listener hooked to Data API's onDataChanged
			 * run every time sun status is sent, instead of only the first time
			 */
			com.google.android.gms.wearable.p mapRequest = com.google.android.gms.wearable.p.a("/data");
			mapRequest.a().a("sunstatus", -1);
			com.google.android.gms.wearable.q.a.a(googleApiClient, mapRequest.b());
			
			mapRequest = com.google.android.gms.wearable.p.a("/data");
			mapRequest.a().a("sunstatus", sunstatus); 
			
			com.google.android.gms.wearable.q.a.a(googleApiClient, mapRequest.b());
		}
	}

	final void startListening() {
		com.google.android.gms.wearable.q.a.a(googleApiClient, this);
		com.google.android.gms.wearable.q.c.a(googleApiClient, this);
	}

	private void broadcastWatchImage(int imageId) {
		SharedState.sensorMode = imageId;
		Intent localIntent = new Intent();
		localIntent.setAction("com.pelbenia.SunmonitorViewActivity");
		localIntent.setPackage(getPackageName());
		localIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		localIntent.putExtra("WATCH_IMAGE", imageId);
		sendBroadcast(localIntent);
	}

	final void stopListening() {
		com.google.android.gms.wearable.q.a.b(googleApiClient, this);
		com.google.android.gms.wearable.q.c.b(googleApiClient, this);
	}

	private void broadcastLightSensor(int switch_state) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.pelbenia.SunmonitorService");
		localIntent.setPackage(getPackageName());
		localIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		localIntent.putExtra("LIGHTSENSOR", switch_state);
		sendBroadcast(localIntent);
	}

	final void shutdown() {
		sendSunStatus(true);
		/* add a short pause to allow sun status to be received by wearable */
		SystemClock.sleep(250);
		stopListening();
		googleApiClient.b();
		broadcastWatchImage(R.drawable.aw_status_off);
		broadcastLightSensor(1);
	}

	@Override
	public void a(int cause) {
	}

	@Override
	public void a(
			com.google.android.gms.common.a connectionResult) {
		if (connectionResult.a()) {
			/* callbacks onConnected or onConnectionSuspended are triggered */
			googleApiClient.a();
		} else {
			connected = false;
			stopListening();
		}
	}

	@Override
	public void a(
			com.google.android.gms.wearable.f object) {

		/* Process each event in the DataEventBuffer. */
		for (com.google.android.gms.wearable.e event : (Iterable<com.google.android.gms.wearable.e>) object) {
			switch (event.c()) {
			
			case 2:
				/* Ignore data deletions */
				break;
			case 1:

				/* Extract the data map from the event */
				com.google.android.gms.wearable.i dataMap = com.google.android.gms.wearable.i.a(event.p_().c());
				long timestamp = dataMap.b("timestamp", -1L);
				float lux = dataMap.b("lux", -1.0f);
				boolean sendSunStatus = dataMap.b("sunupdate", false);

				/* only broadcast when data has been provided */
				if ((lux != -1.0f) && (timestamp != -1)) {
					broadcastLux(lux, timestamp);
					broadcastWatchImage(R.drawable.aw_status_signal);
				}
				if (sendSunStatus) {
					/* Send back sun status */
					sendSunStatus(false);
				}
				break;
			}
		}

		/* release buffer */
		object.c();
	}

	@Override
	public void a(com.google.android.gms.wearable.l event) {
	}

	@Override
	public void a(com.google.android.gms.wearable.m peer) {
		broadcastLightSensor(0);
	}

	@Override
	public void a_(Bundle bundle) {
		/* set up sun status and initialize data collection to usher in daytime monitoring */
		if (SharedState.isDaytime) {
			/* Restart listener */
			startListening();
			/* also ensures onConnected has been called. ensures not null */
			sendSunStatus(false);
		} else {
			sendSunStatus(false);
		}
		broadcastWatchImage(R.drawable.aw_status_unknown);
		broadcastLightSensor(0);
	}

	@Override
	public void b(com.google.android.gms.wearable.m peer) {
		broadcastWatchImage(R.drawable.aw_status_unknown);
		broadcastLightSensor(1);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		googleApiClient = new com.google.android.gms.common.api.g(this)
			.a(com.google.android.gms.wearable.q.f).a((com.google.android.gms.common.api.h) this)
			.a((com.google.android.gms.common.api.i) this).b();

		appContext = this;
		
		/* Get the default app settings */	
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefListener = new PreferenceChangeHandler(this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        
        if (SharedState.watchEnabled) {
        	googleApiClient.a();
        }
        
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelbenia.WearableListener");
		registerReceiver(sunReceiver, filter);
	}

	@Override
	public void onDestroy() {

		/* stop data collection from wearable and destroy the API client */
    	shutdown();
    	
    	/* Unregister receiver and settings listener */
    	unregisterReceiver(sunReceiver);
    	prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
    	super.onDestroy();
	}
}
