/*
 * Starts SunmonitorService the way the main screen does. It then feeds the service simulated
 * location fixes, light readings, broadcasts and alarm firings, and checks the stored dose, the
 * screen texts and icons, alarms, notifications and outgoing broadcasts. Alarms are told apart by
 * request code: in these tests 12345 is set at sunset, 12346 two hours earlier, 12347 at the next
 * sunrise, 12348 five minutes ahead and 12349 an hour ahead. Most tests call startService and then
 * fix, because the sensor and the sun-time alarms need a location first. DoseEstimator's dose is
 * read statically, so setUp resets it.
 */
package com.pelbenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import net.e175.klaus.solarpositioning.SPA;
import net.e175.klaus.solarpositioning.SunriseTransitSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/* The monitoring service started by the main screen: dose, location, alarms, notifications */
@RunWith(AppTestRunner.class)
public class ServiceTest {
    /**
     * Milliseconds in an hour, used both for alarm offsets and to turn the UTC clock into hours in
     * fix.
     */
    static final long HOUR = 3600000L;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sensor becomes visible to the service only after setUp adds it to the SensorManager.
     */
    final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    SunmonitorViewActivity screen;
    ServiceController<SunmonitorService> controller;
    SunmonitorService service;

    @Before
    public void setUp() {
        // Makes today's date and day boundaries follow UTC, the same clock fix derives solar noon
        // from.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The dose is shared between tests through DoseEstimator, so every test starts from 0.
        new DoseEstimator().setDose(0);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(light);
    }

    /* the main screen with the EULA accepted, and the service it starts */
    void startService() {
        screen = AppTest.start(true);
        // Reuses the intent the screen passed to startService; startCommand(0, 1) passes no flags
        // and start id 1.
        controller = Robolectric.buildService(SunmonitorService.class, shadowOf(app).getNextStartedService());
        service = controller.create().startCommand(0, 1).get();
        // Work the service posts while starting runs only when the paused main looper is idled.
        ShadowLooper.idleMainLooper();
    }

    /* a fix at latitude 10 where it is now solar noon, or solar midnight */
    void fix(boolean day) {
        // Solar noon falls where longitude is 15 degrees per hour ahead of UTC noon: at 09:00 UTC,
        // (12 - 9) * 15 = 45 east by day, and 45 + 180 = 225 by night. This ignores the equation
        // of time, which is fine for a coarse day or night test.
        double lon = (12 - (System.currentTimeMillis() % (24 * HOUR)) / (double) HOUR) * 15 + (day ? 0 : 180);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(10);
        // Wraps values past 180 into the range -180 to 180, so the night case at 09:00 UTC becomes
        // -135.
        l.setLongitude(lon > 180 ? lon - 360 : lon);
        l.setAltitude(200);
        // The fix goes to the service's own locationManager, and idling delivers it to the
        // service's listener.
        shadowOf(service.locationManager).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    static void send(String action, Intent extras) {
        // setAction changes the given intent and returns it, so the caller's intent object carries
        // the action afterwards.
        RuntimeEnvironment.getApplication().sendBroadcast(extras.setAction(action));
        ShadowLooper.idleMainLooper();
    }

    void sense(float lux) {
        // Moves the simulated clock on by 50 seconds before each reading, so readings are spread
        // out in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux}).setTimestamp(1).build());
        ShadowLooper.idleMainLooper();
    }

    boolean sensorOn() {
        // True only while the service itself is registered for the light sensor.
        return shadowOf(app.getSystemService(SensorManager.class)).hasListener(service, light);
    }

    Map<Integer, Long> alarms() {
        Map<Integer, Long> times = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keyed by request code, so a later alarm with the same code replaces an earlier one
            // in the map.
            times.put(shadowOf(a.operation).getRequestCode(), a.triggerAtTime);
        }
        return times;
    }

    boolean broadcast(String action, String extra) {
        // Scans every broadcast since the test began unless cleared, so a match may come from an
        // earlier step.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && i.hasExtra(extra)) return true;
        }
        return false;
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void serviceStartInsertsTodaysRowNotifiesAndRequestsLocation() {
        startService();
        // Starting the service inserts today's row with a dose of 0.
        assertEquals(0f, new DoseRepository(app).getDose(SunmonitorService.todayDate()), 0);
        assertEquals("Solara is active", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(service.locationManager).getLocationRequests(service.locationProvider).size());
        assertEquals("0.00 SED", AppTest.text(screen, R.id.dose));
        // Switches every provider off and then on again; the service should drop its provider
        // while none is enabled and pick one up once they return.
        for (boolean on : new boolean[] {false, true}) {
            for (String provider : service.locationManager.getAllProviders()) {
                shadowOf(service.locationManager).setProviderEnabled(provider, on);
            }
            ShadowLooper.idleMainLooper();
            assertEquals(on, service.locationProvider != null);
        }
        // After re-enabling, the current provider still has a single location request.
        assertEquals(1, shadowOf(service.locationManager).getLocationRequests(service.locationProvider).size());
    }

    @Test
    public void serviceStartReadsTodaysStoredDoseAndShowsIt() {
        // The row is written before the service starts, so the start has a stored dose to load.
        new DoseRepository(app).insertDose(SunmonitorService.todayDate(), 0.3f);
        startService();
        assertEquals(0.3, DoseEstimator.getDose(), 1e-6);
        assertEquals("0.30 SED", AppTest.text(screen, R.id.dose));
    }

    @Test
    public void firstFixByDaySendsSunriseStartsSensorAndSchedulesAlarms() {
        startService();
        fix(true);
        assertEquals(10, SharedState.latitude, 0);
        assertTrue(SharedState.isDaytime);
        // On the first daytime fix the service tells the watch listener that the sun is up, and
        // turns on the phone sensor.
        assertTrue(broadcast("com.pelbenia.WearableListener", "SUNRISE"));
        assertTrue(sensorOn());
        DaylightTimes times = new DaylightTimes();
        long now = System.currentTimeMillis();
        Map<Integer, Long> alarms = alarms();
        // Sunset alarm at sunset, the notice two hours earlier, and the sunrise alarm at
        // tomorrow's sunrise.
        assertEquals(times.sunsetMillis(), (long) alarms.get(12345));
        assertEquals(times.sunsetMillis() - 2 * HOUR, (long) alarms.get(12346));
        assertEquals(times.sunriseMillis() + 24 * HOUR, (long) alarms.get(12347));
        // A five-second tolerance covers the gap between scheduling at fix time and reading the
        // clock here.
        assertEquals(now + 5 * 60000L, alarms.get(12348), 5000);
        assertEquals(now + HOUR, alarms.get(12349), 5000);
    }

    @Test
    public void firstFixByNightSendsSunsetAndLeavesSensorOff() {
        startService();
        fix(false);
        assertFalse(SharedState.isDaytime);
        assertTrue(broadcast("com.pelbenia.WearableListener", "SUNSET"));
        assertFalse(sensorOn());
        Map<Integer, Long> alarms = alarms();
        long now = System.currentTimeMillis();
        // At night the next sunrise comes before the next sunset, so 12347 must fire before 12345.
        assertTrue(now < alarms.get(12347) && alarms.get(12347) < alarms.get(12345));
        assertEquals(alarms.get(12345) - 2 * HOUR, (long) alarms.get(12346));
        // The night case still schedules all five request codes.
        assertEquals(5, alarms.size());
    }

    @Test
    public void lightReadingsRaiseTheDoseOnScreenAndWarnOnceAboveTheHighThreshold() {
        startService();
        fix(true);
        double before = 0;
        // Keeps sending strong readings until the dose passes the high threshold; each reading
        // must raise the dose and refresh both texts, with no warning before the threshold.
        while (DoseEstimator.getDose() <= SharedState.highThreshold) {
            assertNull(notification(1));
            sense(100000);
            assertTrue(DoseEstimator.getDose() > before);
            before = DoseEstimator.getDose();
            assertEquals(String.format("%.2f SED", before), AppTest.text(screen, R.id.dose));
            // The UVI text is the estimator's dose rate times 40, printed with one decimal.
            assertEquals(String.format("%.1f UVI", service.doseCalculator.getDoseRate() * 40), AppTest.text(screen, R.id.brightness));
        }
        assertEquals("Today's Sun Exposure Exceeded", notification(1).extras.getString(Notification.EXTRA_TITLE));
        // After the user clears the warning, one more reading above the threshold must not post it
        // again, so it warns once per crossing.
        app.getSystemService(NotificationManager.class).cancel(1);
        sense(100000);
        assertNull(notification(1));
    }

    @Test
    public void serviceCommandsByBroadcast() {
        startService();
        fix(true);
        // Lets 30 seconds pass so the broadcast readings below fall after the service's start
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        send("com.pelbenia.SunmonitorService", new Intent().putExtra("LUX", 80000f));
        // A LUX extra without a TIMESTAMP leaves the dose unchanged.
        assertEquals(0, DoseEstimator.getDose(), 0);
        send("com.pelbenia.SunmonitorService", new Intent().putExtra("LUX", 80000f).putExtra("TIMESTAMP", 5L));
        assertTrue(DoseEstimator.getDose() > 0);
        // LIGHTSENSOR 0 unregisters the phone sensor and 1 registers it again.
        send("com.pelbenia.SunmonitorService", new Intent().putExtra("LIGHTSENSOR", 0));
        assertFalse(sensorOn());
        send("com.pelbenia.SunmonitorService", new Intent().putExtra("LIGHTSENSOR", 1));
        assertTrue(sensorOn());
    }

    void fire(int id) {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == id) {
                // Calls the receiver directly with the intent saved in the alarm's PendingIntent
                // instead of waiting for the trigger time; an unknown request code fails the test.
                new AlarmManagerBroadcastReceiver().onReceive(app, shadowOf(a.operation).getSavedIntent());
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no alarm " + id);
    }

    @Test
    public void sunriseAndSunsetAlarmsSwitchThePhoneSensorOrTheWatch() {
        startService();
        fix(true);
        // The sunset alarm turns the phone sensor off, tells both the watch listener and the
        // screen, and the dial switches to the moon.
        fire(12345);
        assertFalse(sensorOn());
        assertFalse(SharedState.isDaytime);
        assertTrue(broadcast("com.pelbenia.WearableListener", "SUNSET"));
        assertTrue(broadcast("com.pelbenia.SunmonitorViewActivity", "SUNSET"));
        assertEquals(R.drawable.moon_dial, AppTest.imageOf(screen, R.id.sunImageView));
        // The sunrise alarm reverses that, and both sun alarms are then rescheduled into the
        // future.
        fire(12347);
        assertTrue(sensorOn());
        assertTrue(SharedState.isDaytime);
        assertTrue(broadcast("com.pelbenia.SunmonitorViewActivity", "SUNRISE"));
        assertEquals(R.drawable.pelbenia_blue_sun_dial, AppTest.imageOf(screen, R.id.sunImageView));
        assertTrue(alarms().get(12345) > System.currentTimeMillis() && alarms().get(12347) > System.currentTimeMillis());

        // With the watch enabled, sunset does not stop the phone sensor and sends a LIGHTSENSOR
        // command to the watch listener instead.
        SharedState.watchEnabled = true;
        // Clearing the list makes the following checks see only broadcasts sent from here on.
        shadowOf(app).clearBroadcastIntents();
        fire(12345);
        assertTrue(sensorOn());
        assertTrue(broadcast("com.pelbenia.WearableListener", "LIGHTSENSOR"));
        fire(12347);
        assertFalse(broadcast("com.pelbenia.SunmonitorService", "LIGHTSENSOR"));
        // Restores the static flag, since SharedState outlives this test.
        SharedState.watchEnabled = false;
    }

    @Test
    public void sunsetNoticeWarnsOnlyWhileTheDoseIsLowDataAndDbTimersRepeat() {
        startService();
        fix(true);
        // At a dose of 0, the sunset notice is posted as notification 2.
        fire(12346);
        assertEquals("Sun is setting soon", notification(2).extras.getString(Notification.EXTRA_TITLE));
        app.getSystemService(NotificationManager.class).cancel(2);
        // With a dose of 0.2, the same alarm posts no notice, and it is rescheduled at the same
        // sunset-minus-two-hours time.
        new DoseEstimator().setDose(0.2);
        fire(12346);
        assertNull(notification(2));
        assertEquals(new DaylightTimes().sunsetMillis() - 2 * HOUR, (long) alarms().get(12346));

        // A minute passes so the rescheduled timer alarms can be checked against a later clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        fire(12348);
        fire(12349);
        // The hourly alarm makes the service send itself UPDATE_DB_NET.
        assertTrue(broadcast("com.pelbenia.SunmonitorService", "UPDATE_DB_NET"));
        long now = System.currentTimeMillis();
        assertEquals(now + 5 * 60000L, alarms().get(12348), 5000);
        assertEquals(now + HOUR, alarms().get(12349), 5000);
    }

    @Test
    public void quitStopsBothServicesStoresTheDoseAndCancelsEveryAlarm() {
        startService();
        fix(true);
        new DoseEstimator().setDose(0.2);
        shadowOf(screen).clickMenuItem(R.id.quit_menu_item);
        assertEquals(SunmonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WearableListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping a service under Robolectric only records the request; destroy runs onDestroy,
        // which stores the dose, cancels the alarms and releases the sensor.
        controller.destroy();
        assertEquals(0.2f, new DoseRepository(app).getDose(SunmonitorService.todayDate()), 1e-6);
        assertEquals(0, alarms().size());
        assertFalse(sensorOn());
    }

    @Test
    public void notificationTapOpensTheMainScreen() throws Exception {
        startService();
        // Sending the foreground notification's content intent stands for the user tapping it.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        assertEquals(SunmonitorViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sunTimesZenithAndDialStatusRules() {
        // DaylightTimes reads its location from SharedState, so the test sets it before creating
        // one.
        SharedState.latitude = 48.2;
        SharedState.longitude = 16.37;
        // SPA receives midnight UTC of today, the same day DaylightTimes works on under the UTC
        // default set in setUp.
        ZonedDateTime today = ZonedDateTime.now(ZoneOffset.UTC).toLocalDate().atStartOfDay(ZoneOffset.UTC);
        SunriseTransitSet spa = SPA.calculateSunriseTransitSet(today, 48.2, 16.37, 69);
        DaylightTimes times = new DaylightTimes();
        // The app's sunrise and sunset must agree with SPA within three minutes.
        assertEquals(spa.getSunrise().toInstant().toEpochMilli(), times.sunriseMillis(), 3 * 60000);
        assertEquals(spa.getSunset().toInstant().toEpochMilli(), times.sunsetMillis(), 3 * 60000);

        GregorianCalendar spaExample = new GregorianCalendar(TimeZone.getTimeZone("GMT-07:00"));
        // GregorianCalendar months count from zero, so 9 is October.
        spaExample.set(2003, 9, 17, 12, 30, 30);
        SunPosition p = SolarPositionCalculator.calculate(spaExample, 39.742476, -105.1786, 1830.14, 67, 820, 11);
        assertEquals(50.11162, p.getZenith(), 1e-3);

        SharedState.isDaytime = true;
        SunDialView dial = new SunDialView(app);
        android.widget.ImageView sun = dial.findViewById(R.id.sunImageView);
        // Each dose is paired by index with its expected dial status and sun picture.
        double[] doses = {0.6, 0.05, 0.3, 0.125, 0.5};
        int[] status = {3, 1, 2, -1, 2};
        int[] picture = {R.drawable.pelbenia_red_sun_dial, R.drawable.pelbenia_blue_sun_dial,
            R.drawable.pelbenia_yellow_sun_dial, R.drawable.pelbenia_yellow_sun_dial, R.drawable.pelbenia_yellow_sun_dial};
        for (int k = 0; k < doses.length; k++) {
            new DoseEstimator().setDose(doses[k]);
            // setReadings receives a rate of 0.1 together with each dose and redraws the dial.
            dial.setReadings(0.1f, (float) doses[k]);
            assertEquals(status[k], DoseEstimator.getDialStatus());
            assertEquals(picture[k], shadowOf(sun.getDrawable()).getCreatedFromResId());
        }
        SharedState.isDaytime = false;
        // At night the dial shows the moon whatever the dose.
        dial.updateDial();
        assertEquals(R.drawable.moon_dial, shadowOf(sun.getDrawable()).getCreatedFromResId());
    }
}
