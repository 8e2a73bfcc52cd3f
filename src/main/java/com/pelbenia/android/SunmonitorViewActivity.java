/*
 * Main screen: shows the sun dial and starts the dose service and wearable listener once the EULA
 * is accepted, otherwise it shows the EULA. It applies settings, chooses the watch status icon and
 * records it in SharedState.sensorMode so onResume can redraw it later. It also rates the phone's
 * light sensor. A receiver registered in onResume and removed in onPause passes broadcast dose and
 * cloud updates to updateDose and updateCloudPct while the screen is in front. The menu opens
 * settings, online tracking or login, or quits by stopping both services and finishing.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/* Main Activity */
public class SunmonitorViewActivity extends Activity {

	/* View classes */
	SunDialView sunView;
	ImageView watchImage;

	private Intent serviceIntent;
	private Intent wearableIntent;

	private BroadcastReceiver updateReceiver; 
	
	/**
	 * One receiver instance is created up front so the onResume registration and onPause removal
	 * refer to the same object.
	 */
	public SunmonitorViewActivity() {
		updateReceiver = new ViewActivityReceiver(this);
	}
	
	/**
	 * Calls that arrive before onCreate builds the dial are ignored.
	 */
	public void updateDose(float intensity, float doseValue) {
		if (sunView != null) 
			sunView.setReadings(intensity, doseValue);
	}

	public void updateCloudPct(int newpct) {
		if (sunView != null)
			sunView.setCloudPct(newpct);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Create Sundial View and set it as the layout */
		sunView = new SunDialView(this);
		setContentView(sunView);

		watchImage = (ImageView) findViewById(R.id.watchImageView);
		
		// Without acceptance neither service is started during this creation.
		if (EulaDialogHelper.isEulaAccepted(this)) {
			serviceIntent = new Intent(this, SunmonitorService.class);
			startService(serviceIntent);
			wearableIntent = new Intent(this, WearableListener.class);
			startService(wearableIntent);
		} else {
			/* show EULA */
			(new EulaDialogHelper()).showEula(this);
		}
		
		/* Initialize the default app settings */
		PreferenceManager.setDefaultValues(SunmonitorViewActivity.this, R.xml.settings, false);
		// Must run before watchEnabled is read below.
		SettingsActivity.applySettings(SunmonitorViewActivity.this);
		
		if (SharedState.watchEnabled) {
			watchImage.setImageResource(R.drawable.aw_status_unknown);
			// The icon choice is also stored in SharedState so onResume can restore it.
			SharedState.sensorMode = R.drawable.aw_status_unknown;
		} else {
			watchImage.setImageResource(R.drawable.aw_status_off);
			SharedState.sensorMode = R.drawable.aw_status_off;
		}
		
		/* Display cell performance if present */
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> sensorList = sm.getSensorList(Sensor.TYPE_LIGHT);
		// Only the first light sensor is rated, by its maximum range in lux.
		if (!sensorList.isEmpty()) {
			float maxrange = sensorList.get(0).getMaximumRange();
			String performance = "Poor (";
			// Below 20000 rates Poor, below 60000 Good, otherwise Great; 40000 lux gives "Good
			// (32%)" since 40000/125000*100 = 32, and ranges above 125000 give more than 100%.
			if (maxrange < 20000) {
				performance = "Poor (";
			} else if (maxrange < 60000) {
				performance = "Good (";
			} else {
				performance = "Great (";
			}
			TextView sensorStats = (TextView) findViewById(R.id.phonePerformance);
			/* scale the maximum range against 125,000 lux to a performance percentage */
			sensorStats.setText("Phone Sensor: " + performance + String.valueOf(Math.round(maxrange/125000.0 * 100.0)) + "%)");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Assumed handled unless no branch matches, in which case the framework's handler decides.
		boolean foundMenuAction = true;
		
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if (menuItemId == R.id.track_online_menu_item) {
			String[] credentials = NetLoginDialogActivity.loadCredentials(this);
			// Uses the same both-longer-than-one-character test as the login dialog; Uri.Builder
			// encodes the login and token as query parameters.
			if (credentials[0].length() > 1 && credentials[1].length() > 1) {				
				Uri uri = Uri.parse("https://dose-portal.example/login.php").buildUpon()
				                    .appendQueryParameter("login", credentials[1])
				                    .appendQueryParameter("atoken", credentials[0])
				                    .build();
				startActivity( new Intent(Intent.ACTION_VIEW, uri));
			} else {
				/* Show toast notice */
				Toast.makeText(this, "Please log in first to track online", Toast.LENGTH_LONG).show();
			}
		} else if (menuItemId == R.id.netlogin_menu_item) {
			Intent i = new Intent(this, NetLoginDialogActivity.class); 
			startActivity(i);
		} else if (menuItemId == R.id.quit_menu_item) {
			// Stopping the dose service runs its onDestroy, which stores and uploads the final
			// dose.
			stopService(new Intent(this, SunmonitorService.class));
			stopService(new Intent(this, WearableListener.class));
			this.finish();
		} else {
			foundMenuAction = false;
		}
		
		if (foundMenuAction) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must mirror the registration in onResume, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelbenia.SunmonitorViewActivity");
		// While paused, WearableListener may have changed SharedState.sensorMode, so the icon is
		// redrawn from it after re-registering.
		registerReceiver(updateReceiver, filter);
		
		/* Force the sensor monitoring status to be redrawn */
		watchImage.setImageResource(SharedState.sensorMode);
		/* Update sun location display */
		sunView.updateDial();
	}
}
