/*
 * Keeps a foreground service running that tracks the day's sun dose. onCreate loads settings,
 * restores today's dose row or creates it, posts the permanent notification, starts location
 * updates and registers a receiver for the service's action. While the light sensor is registered,
 * each reading passes through recordDose into DoseEstimator and is broadcast to the main activity.
 * refreshData fetches weather, then stores and uploads the dose, and moves to a new day's row when
 * today has none. Weather replies become a cloud percentage through parseClouds. onDestroy
 * unregisters everything, then stores and uploads the final dose.
 */
package com.pelbenia.android;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/* An Android Service for running functions under UI
 */

public class SunmonitorService extends Service implements SensorEventListener {

	/**
	 * The last cloud percentage parsed from a weather reply.
	 */
	private static int cloudPct = 0;
	DaylightTimes sunTimes = new DaylightTimes();

	DoseRepository doseStore; 
	private SensorManager sensorManager;
	private Sensor lightSensor;
	boolean awaitingFirstFix = true;
	Context context = this;

	DoseEstimator doseCalculator;
	/**
	 * The dose before the latest reading, used to detect the moment it crosses the high threshold.
	 * Being static, it outlives a single service instance within the process.
	 */
	private static float lastDose = 0f;
	/* the date that the running dose belongs to */
	private String doseDate = todayDate();

	String locationProvider;

	private NotificationHelper notifier;

	WebRequester apiClient;
	private BroadcastReceiver serviceReceiver;

	LocationManager locationManager;
	
	/* Used for scheduling alarms */
	AlarmManagerBroadcastReceiver alarmReceiver;

	/**
	 * Created in the constructor so the receiver exists before onCreate registers it and onDestroy
	 * unregisters it.
	 */
	public SunmonitorService() {
		this.serviceReceiver = new ServiceSensorReceiver(this);
	}
	
	/**
	 * Limited to this package, and sent on the action the main activity registers for in onResume.
	 */
	private void broadcastDose(float currentDose, float currentIntensity) {

		Intent localIntent = new Intent("com.pelbenia.SunmonitorViewActivity");
		localIntent.setPackage(getPackageName());
		localIntent.putExtra("DOSE", currentDose);
		localIntent.putExtra("INTENSITY", currentIntensity);
		sendBroadcast(localIntent);
	}

	/**
	 * notifier must already be set, which onCreate does before registering the receiver.
	 */
	void recordDose(float lux, final long timestamp) {
		doseCalculator.updateDose(lux);

		broadcastDose((float) DoseEstimator.getDose(),
				(float) doseCalculator.getDoseRate()); // Update the UI display

		// The warning fires only on the upward crossing: with a high threshold of 0.5, a move from
		// 0.49 to 0.51 posts it, but a later move from 0.51 to 0.52 does not.
		if (DoseEstimator.getDose() > SharedState.highThreshold && lastDose <= SharedState.highThreshold) {
			/* Inform phone user to stop getting so much sun */
			Notification note = notifier.buildNotification(
					"Today's Sun Exposure Exceeded",
					"Please seek shade for the remainder of today.",
					R.drawable.sunmonitor_icon_red_small);
			notifier.postNotification(1,note);
		}

		// Updated after the check so the next reading is compared against this one.
		lastDose = (float) DoseEstimator.getDose();
	}

	private void broadcastCloudPct(int cloudpct) {

		Intent localIntent = new Intent("com.pelbenia.SunmonitorViewActivity");
		localIntent.setPackage(getPackageName());
		localIntent.putExtra("CLOUD", cloudpct);
		sendBroadcast(localIntent);
	}
	
	/* only deal with open weather map's format for json responses */ 
	void parseClouds(final String jsonString) {
		// The cloud value is nested, so the "clouds" object is extracted first and its "all" field
		// second. parseInt throws NumberFormatException for a non-integer string such as "75.0".
		String response = apiClient.getJsonString(jsonString, "clouds");
		if (response != null) {
			String cloudPctStr = apiClient.getJsonString(response, "all");
			if (cloudPctStr != null) {
				cloudPct = Integer.parseInt(cloudPctStr);
				broadcastCloudPct(cloudPct);
			}
		}
	}

	/* broadcast sunrise or sunset */
	void broadcastSunEvent(boolean risen) {

		// Sent only to the wearable listener's action, with stopped packages included.
		Intent localIntent = new Intent();
		localIntent.setAction("com.pelbenia.WearableListener");
		localIntent.setPackage(getPackageName());
		localIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		if (risen) {
			localIntent.putExtra("SUNRISE", true);
		} else {
			localIntent.putExtra("SUNSET", true);
		}

		sendBroadcast(localIntent);
	}
	
	/**
	 * Reads the same keys as NetLoginDialogActivity.loadCredentials and returns {token, login},
	 * with empty strings when they are missing.
	 */
	private String[] loadCredentials(Context context) {
		String[] credentials = new String[2];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		credentials[0] = prefs.getString("atoken", "");
		credentials[1] = prefs.getString("login", "");
		return credentials;
	}

	/* a function to get the time in milliseconds */
	public static long currentTimeMillis() {
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * Uses the default time zone, so days roll over at local midnight; the result is the key for
	 * dose rows.
	 */
	public static String todayDate() {
		Date date = new Date();
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	final void registerSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * The guard makes a call before registerSensor do nothing.
	 */
	final void unregisterSensor() {
		if (lightSensor != null)
			sensorManager.unregisterListener(this, lightSensor);
	}

	@Override public final void onSensorChanged(SensorEvent event) {
		// For a light sensor, values[0] is the illuminance in lux.
		recordDose(event.values[0], currentTimeMillis());
	}

	@Override public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The array holds the URL first, then alternating name and value strings. The dose is
	 * formatted to three decimals, so 0.12345 is sent as "0.123", and the date is doseDate, the
	 * day the dose belongs to.
	 */
	private void uploadData() {
		String postUrl = "https://dose-portal.example/sm_upload_post.php";
		String[] credentials = loadCredentials(this);
		String atoken = credentials[0];
		String dose = String.format("%.3f", DoseEstimator.getDose());

		String[] params = {
			postUrl,
			"atoken", atoken,
			"dose", dose,
			"model", apiClient.getDeviceModel(),
			"serial", apiClient.getSerialSuffix(),
			"time", String.valueOf(currentTimeMillis()),
			"date", doseDate,
			"tzos", String.valueOf(getTimezoneOffset()),
			"lat", String.valueOf(SharedState.latitude),
			"lon", String.valueOf(SharedState.longitude),
			"alt", String.valueOf(SharedState.altitude)
		};

		apiClient.postPageAsync(params);
	}

	private void fetchWeather() {
		String apiKey = "YOUR_OPENWEATHERMAP_APPID";
		// The coordinates are read from SharedState at call time; the reply arrives
		// asynchronously.
		String reqUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + SharedState.latitude + "&lon=" + SharedState.longitude + "&APPID=" + apiKey;
		apiClient.fetchPageAsync(reqUrl);
	}

	private void storeDailyDose() {
		// Writes the running dose into the row for doseDate, which can be yesterday until
		// refreshData moves on.
		doseStore.updateDose(doseDate, (float)DoseEstimator.getDose());
	}

	/* Finish off the previous day's dosage */
	final void refreshData() {

		fetchWeather();

		// -1 means today has no row yet, the same value onCreate checks. Order matters:
		// yesterday's dose is stored and uploaded under the old doseDate before doseDate moves on
		// and the dose resets. The other order would write zero into yesterday's row.
		if ((doseStore.getDose(todayDate())) == -1) {
			/* Store and upload the previous day's final dose */
			storeDailyDose();
			uploadData();

			/* Create a new row for today's date; also resets dosage */
			doseDate = todayDate();
			doseCalculator.resetDose();
			doseStore.insertDose(todayDate(), (float)DoseEstimator.getDose());
		} else {
			storeDailyDose();
			uploadData();
		}
	}

	/**
	 * The raw offset in milliseconds without daylight saving, for example 3600000 for UTC+1.
	 */
	public long getTimezoneOffset() {
		GregorianCalendar gc = new GregorianCalendar();
		return gc.getTimeZone().getRawOffset();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		/* Initialize the default app settings from XML */
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		// Runs after defaults are set, so every preference applySettings reads has a value.
		SettingsActivity.applySettings(this);
		doseCalculator = new DoseEstimator();
		doseStore = new DoseRepository(this);

		// Today's stored dose is restored; -1 means no row, so the dose starts at 0 and a row is
		// inserted.
		doseCalculator.setDose(doseStore.getDose(todayDate()));
		if (doseCalculator.getDose() == -1) {
			doseCalculator.setDose(0);
			doseStore.insertDose(todayDate(), (float)DoseEstimator.getDose());
		}

		new ServiceLogBridge(this);
		notifier = new NotificationHelper(this);

		/* Initialize the activity UI */
		broadcastDose((float) DoseEstimator.getDose(), 0.0f);

		/* Create a permanent status notification */
		startForeground(3, notifier.buildNotification("Solara is active", "Feel awesome!", R.drawable.ic_notification));

		/* Initialize required location listener */
		LocationUpdater locUpdater = new LocationUpdater(this, this);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locUpdater.requestUpdates();

		/* Add a broadcast receiver */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelbenia.SunmonitorService");
		// Registered last, so broadcasts reaching the receiver find the calculator, store and
		// notifier already set up.
		registerReceiver(serviceReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(serviceReceiver);
		unregisterSensor();

		if (alarmReceiver != null)
			alarmReceiver.cancelAll();

		/* Store and upload the final dosage */
		storeDailyDose();
		// Runs after storeDailyDose, so the same final value is saved locally and uploaded.
		uploadData();
		super.onDestroy();
	}
}
