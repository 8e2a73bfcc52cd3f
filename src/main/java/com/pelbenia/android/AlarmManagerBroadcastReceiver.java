package com.pelbenia.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	private static PendingIntent setNotifyIntent = null;
	private static PendingIntent sunsetIntent = null;
	private static PendingIntent sunriseIntent = null;
	private static PendingIntent dataTimerIntent = null;
	private static PendingIntent updateIntent = null;
	
	
	private NotificationHelper notifier;
	
	private static AlarmManager alarmManager;


	private void sendSensorBroadcast(Context context, int sensorReading, String destination) {
		Intent localIntent = new Intent();
		localIntent.setAction(destination);
		localIntent.setPackage(context.getPackageName());
		localIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		localIntent.putExtra("LIGHTSENSOR", sensorReading);
		context.sendBroadcast(localIntent);
	}

	/* broadcast sunrise or sunset */
	private void sendSunBroadcast(Context context, boolean sunrise, String destination) {
		SharedState.isDaytime = sunrise;
		Intent localIntent = new Intent();
		localIntent.setAction(destination);
		localIntent.setPackage(context.getPackageName());

		if (sunrise) {
			localIntent.putExtra("SUNRISE", true);
		} else {
			localIntent.putExtra("SUNSET", true);
		}

		context.sendBroadcast(localIntent);
	}

	private void sendDbUpdate(Context context) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.pelbenia.SunmonitorService");
		localIntent.setPackage(context.getPackageName());
		localIntent.putExtra("UPDATE_DB_NET", true);
		context.sendBroadcast(localIntent);		
	}
	
	public PendingIntent scheduleAlarm(long startTime, int ID, Context context, PendingIntent alarmIntent) {
		/* cancel any previous Intent to reschedule event */
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
		i.putExtra(String.valueOf(ID), Boolean.TRUE);
		alarmIntent = PendingIntent.getBroadcast(context, ID, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, alarmIntent);
		return alarmIntent;
	}
	
	public void cancelAll() {
		alarmManager.cancel(setNotifyIntent);
		alarmManager.cancel(sunsetIntent);
		alarmManager.cancel(sunriseIntent);
		alarmManager.cancel(dataTimerIntent);
		alarmManager.cancel(updateIntent);
	}
	
	public void scheduleDbUpdate(Context context) {
		long alarmTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
		updateIntent = scheduleAlarm(alarmTime, 12349, context, updateIntent);
	}
	
	public void scheduleDataTimer(Context context) {
		long alarmTime = System.currentTimeMillis() + 5 * 60 * 1000L;
		dataTimerIntent = scheduleAlarm(alarmTime, 12348, context, dataTimerIntent);
	}

	public void scheduleSunsetNotice(Context context) {
		DaylightTimes sunTimes = new DaylightTimes();
		long clockTimeToday = sunTimes.sunsetMillis();
		long timeUntilSunset = clockTimeToday - System.currentTimeMillis();
		long alarmTime = 0L;
		
		/* If sunset is more than 2 hours away schedule an alarm for 2 hrs before sunset */
		if (timeUntilSunset > 2 * AlarmManager.INTERVAL_HOUR) {
			alarmTime = clockTimeToday - 2 * AlarmManager.INTERVAL_HOUR;
		} else {
			/* Otherwise schedule the alarm for 2 hrs before the next day's sunset */
			alarmTime = clockTimeToday + AlarmManager.INTERVAL_DAY - 2 * AlarmManager.INTERVAL_HOUR;
		}
		
		setNotifyIntent = scheduleAlarm(alarmTime, 12346, context, setNotifyIntent);
	}
	
	public void scheduleSunriseAlarm(Context context) {
		DaylightTimes sunTimes = new DaylightTimes();
		long clockTimeToday = sunTimes.sunriseMillis();
		long alarmTime = 0L;
		long timeUntilSunrise = clockTimeToday - System.currentTimeMillis();
		
		if (timeUntilSunrise < 0L) {
			/* Sun rise next day */
			alarmTime = clockTimeToday + AlarmManager.INTERVAL_DAY;
		} else {
			if (timeUntilSunrise < 0L) {
				alarmTime = 0;
			} else {
				/* Sunrise later today */
				alarmTime = clockTimeToday; 
			}
		}
		sunriseIntent = scheduleAlarm(alarmTime, 12347, context, sunriseIntent);
	}
	
	public void scheduleSunsetAlarm(Context context) {
		DaylightTimes sunTimes = new DaylightTimes();
		long clockTimeToday = sunTimes.sunsetMillis();
		long alarmTime = 0L;
		long timeUntilSunset = clockTimeToday - System.currentTimeMillis();

		if (timeUntilSunset < 0L) /* already missed sunset */ {
			/* sunset time is earlier in the day than current time, i.e. we missed it */
			alarmTime = clockTimeToday + AlarmManager.INTERVAL_DAY; /* schedule the alarm for sunset next day */
		} else {
			if (timeUntilSunset < 0L) {
				alarmTime = 0;
			} else {
				alarmTime = clockTimeToday; /* sunset later today */
			}
		}

		sunsetIntent = scheduleAlarm(alarmTime, 12345, context, sunsetIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		/* get secured power manager to wake up device */
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sunmonitor Wake Lock");
		wl.acquire();

		/* do a DB update */
		Bundle reqExtras = intent.getExtras();
		if (reqExtras != null) {
			if (reqExtras.getBoolean(String.valueOf(12349), false)) {
				sendDbUpdate(context);
				scheduleDbUpdate(context);
			}
		}
		
		if (reqExtras != null) {
			if (reqExtras.getBoolean(String.valueOf(12348), false)) {
				DoseEstimator doseCalculator = new DoseEstimator();
				doseCalculator.updateIntensity();
				scheduleDataTimer(context);
			}
		}
		
		/* Phone requests to reset (notify phone there was a sunrise) */
		if (reqExtras != null) {
			if (reqExtras.getBoolean(String.valueOf(12347), false)) {
				if (SharedState.watchEnabled == false) {
					/* activate phone sensor. send phone sensor turn on broadcast to update UI */
					sendSensorBroadcast(context, 1, "com.pelbenia.SunmonitorService");
				} else {
				     /* activate watch sensor. Send watch sensor turning on broadcast */
					 sendSensorBroadcast(context, 1, "com.pelbenia.WearableListener");
				}
				
				/* Send alert to watch and UI that it is now sunrise */
				sendSunBroadcast(context, true, "com.pelbenia.WearableListener");
				sendSunBroadcast(context, true, "com.pelbenia.SunmonitorViewActivity");
				/* shelve alarm until tomorrow */
				scheduleSunriseAlarm(context);
			}
		}

		/* Phone wakes up device to signify sunset */
		if (reqExtras != null) {
			if (reqExtras.getBoolean(String.valueOf(12345), false)) {
				if (SharedState.watchEnabled == false) {
					/* deactivate phone sensor. Send phone sensor turning off broadcast to update UI */
					sendSensorBroadcast(context,0, "com.pelbenia.SunmonitorService");
				} else {
				    /* deactivate watch sensor. Send watch sensor turning off broadcast */
					sendSensorBroadcast(context, 0,"com.pelbenia.WearableListener");
				}
				
				/* inform the watch that it is now sunset. Inform UI that it is now sunset */
				sendSunBroadcast(context, false, "com.pelbenia.WearableListener");
				sendSunBroadcast(context, false, "com.pelbenia.SunmonitorViewActivity");
				/* shelve alarm until tomorrow */
				scheduleSunsetAlarm(context);
			}
		}

		/* Two hours before sunset, notify the user
		 * if the daily dose is still low
		 */
		if (reqExtras != null) {
			if (reqExtras.getBoolean(String.valueOf(12346), false)) {
				if (DoseEstimator.getDose() <= SharedState.lowThreshold) {
					notifier = new NotificationHelper(context);
					Notification note = notifier.buildNotification("Sun is setting soon",
							"Please go outside and get more sun.",
							R.drawable.sunmonitor_icon_blue_small);
					notifier.postNotification(2, note);
				}
				/* reschedule notify */
				scheduleSunsetNotice(context);
			}
		}
		wl.release();
	}
}
