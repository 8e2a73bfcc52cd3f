package com.pelbenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/* A class to run in the background where it listens for broadcasts,
 * registers light sensor on wearable
 * and receives sensor readings broadcasts from the wearable
 */

public class WearableListener extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener {
	GoogleApiClient googleApiClient;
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
		if (googleApiClient.isConnected()) {
			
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
			PutDataMapRequest mapRequest = PutDataMapRequest.create("/data");
			mapRequest.getDataMap().putInt("sunstatus", -1);
			Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
			
			mapRequest = PutDataMapRequest.create("/data");
			mapRequest.getDataMap().putInt("sunstatus", sunstatus); 
			
			Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
		}
	}

	final void startListening() {
		Wearable.DataApi.addListener(googleApiClient, this);
		Wearable.MessageApi.addListener(googleApiClient, this);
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
		Wearable.DataApi.removeListener(googleApiClient, this);
		Wearable.MessageApi.removeListener(googleApiClient, this);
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
		googleApiClient.disconnect();
		broadcastWatchImage(R.drawable.aw_status_off);
		broadcastLightSensor(1);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(
			ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			/* callbacks onConnected or onConnectionSuspended are triggered */
			googleApiClient.connect();
		} else {
			connected = false;
			stopListening();
		}
	}

	@Override
	public void onDataChanged(
			DataEventBuffer object) {

		/* Process each event in the DataEventBuffer. */
		for (DataEvent event : object) {
			switch (event.getType()) {
			
			case DataEvent.TYPE_DELETED:
				/* Ignore data deletions */
				break;
			case DataEvent.TYPE_CHANGED:

				/* Extract the data map from the event */
				DataMap dataMap = DataMap.fromByteArray(event.getDataItem().getData());
				long timestamp = dataMap.getLong("timestamp", -1L);
				float lux = dataMap.getFloat("lux", -1.0f);
				boolean sendSunStatus = dataMap.getBoolean("sunupdate", false);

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
		object.release();
	}

	@Override
	public void onMessageReceived(MessageEvent event) {
	}

	@Override
	public void onPeerConnected(Node peer) {
		broadcastLightSensor(0);
	}

	@Override
	public void onConnected(Bundle bundle) {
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
	public void onPeerDisconnected(Node peer) {
		broadcastWatchImage(R.drawable.aw_status_unknown);
		broadcastLightSensor(1);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		googleApiClient = new GoogleApiClient.Builder(this)
			.addApi(Wearable.API).addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).build();

		appContext = this;
		
		/* Get the default app settings */	
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefListener = new PreferenceChangeHandler(this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        
        if (SharedState.watchEnabled) {
        	googleApiClient.connect();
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
