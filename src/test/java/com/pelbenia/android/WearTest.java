/*
 * Runs WearableListener next to SunmonitorService with the android_wear preference on. The test
 * plays the watch by calling the Wearable data listeners directly and reading the data items the
 * listener puts. Wearable's DataApi and MessageApi keep items and listeners in static lists, which
 * setUp empties before each test. statusSent drains the items, so each check sees only what was
 * sent since the previous call. The phone sensor is expected off while a watch is connected, and
 * back on after disconnect, shutdown or destroy.
 */
package com.pelbenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/* The watch listener on the wearable stand-in, the test playing the watch */
@RunWith(AppTestRunner.class)
public class WearTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    SunmonitorViewActivity screen;
    SunmonitorService service;
    ServiceController<WearableListener> controller;
    WearableListener listener;

    @Before
    public void startWithTheWatchOn() {
        // These lists are static and would otherwise carry items and listeners over from earlier
        // tests.
        Wearable.DataApi.items.clear();
        Wearable.DataApi.listeners.clear();
        Wearable.MessageApi.listeners.clear();
        SharedState.isDaytime = true;
        new DoseEstimator().setDose(0);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(light);
        // The preference is written before the screen starts, so the screen starts the watch
        // listener as well as the service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("android_wear", true).commit();
        screen = AppTest.start(true);
        // The service is created without startCommand, and registerSensor is called directly, so
        // the phone sensor starts out registered and the test can see the listener turn it off.
        service = Robolectric.buildService(SunmonitorService.class, shadowOf(app).getNextStartedService()).create().get();
        service.registerSensor();
        // The second started service is the watch listener, as AppTest's order check expects.
        controller = Robolectric.buildService(WearableListener.class, shadowOf(app).getNextStartedService()).create();
        listener = controller.get();
        ShadowLooper.idleMainLooper();
    }

    List<Long> statusSent() {
        List<Long> sent = new ArrayList<>();
        // Items without a sunstatus key show up as -99.
        for (PutDataRequest item : Wearable.DataApi.items) sent.add(DataMap.fromByteArray(item.getData()).getLong("sunstatus", -99L));
        Wearable.DataApi.items.clear();
        return sent;
    }

    void watchSends(Object... keysAndValues) {
        DataMap map = new DataMap();
        // Reads alternating key and value arguments; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < keysAndValues.length; k += 2) map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        // Each registered data listener receives the map as one changed item at the path /data.
        for (DataApi.DataListener l : Wearable.DataApi.listeners) l.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, new PutDataRequest("/data", map.toByteArray()))));
        ShadowLooper.idleMainLooper();
    }

    boolean phoneSensorOn() {
        return shadowOf(app.getSystemService(SensorManager.class)).hasListener(service, light);
    }

    int watchIcon() {
        return AppTest.imageOf(screen, R.id.watchImageView);
    }

    @Test
    public void connectsByDayListensSendsStatusAndTurnsThePhoneSensorOff() {
        assertTrue(listener.googleApiClient.isConnected());
        assertTrue(Wearable.DataApi.listeners.contains(listener) && Wearable.MessageApi.listeners.contains(listener));
        // On connecting by day the listener puts two status items, -1 then 1.
        assertEquals(List.of(-1L, 1L), statusSent());
        assertEquals(R.drawable.aw_status_unknown, watchIcon());
        assertFalse(phoneSensorOn());
    }

    @Test
    public void watchDataAddsDoseShowsSignalAndSunUpdateIsAnswered() {
        // Moves the clock on 40 seconds and updates the intensity, then drains the status items
        // that causes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        new DoseEstimator().updateIntensity();
        statusSent();
        watchSends("lux", 90000f, "timestamp", 42L);
        assertTrue(DoseEstimator.getDose() > 0);
        assertEquals(R.drawable.aw_status_signal, watchIcon());
        // Incoming watch data raises the dose and sets the signal icon without sending any status
        // back.
        assertEquals(List.of(), statusSent());
        watchSends("sunupdate", true);
        assertEquals(List.of(-1L, 1L), statusSent());
        // A sunupdate request at night is answered with -1 then 0 instead of -1 then 1.
        SharedState.isDaytime = false;
        watchSends("sunupdate", true);
        assertEquals(List.of(-1L, 0L), statusSent());
    }

    @Test
    public void peerConnectedTurnsThePhoneSensorOffAndDisconnectedBackOn() {
        listener.onPeerDisconnected(new Node());
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.aw_status_unknown, watchIcon());
        assertTrue(phoneSensorOn());
        listener.onPeerConnected(new Node());
        ShadowLooper.idleMainLooper();
        assertFalse(phoneSensorOn());
    }

    @Test
    public void sunEventsSendTheStatusAndLightSensorCommandsStartAndStopListening() {
        statusSent();
        ServiceTest.send("com.pelbenia.WearableListener", new Intent().putExtra("SUNSET", true));
        // A SUNSET or SUNRISE broadcast makes the listener put two status items.
        assertEquals(2, statusSent().size());
        ServiceTest.send("com.pelbenia.WearableListener", new Intent().putExtra("LIGHTSENSOR", 0));
        // LIGHTSENSOR 0 removes the listener from the data listeners and 1 adds it back.
        assertFalse(Wearable.DataApi.listeners.contains(listener));
        ServiceTest.send("com.pelbenia.WearableListener", new Intent().putExtra("LIGHTSENSOR", 1));
        assertTrue(Wearable.DataApi.listeners.contains(listener));
        ServiceTest.send("com.pelbenia.WearableListener", new Intent().putExtra("SUNRISE", true));
        assertEquals(2, statusSent().size());
    }

    @Test
    public void watchSettingOffShutsDownAndOnConnectsAgain() {
        statusSent();
        // The listener watches this preference, so turning it off shuts it down without a
        // broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("android_wear", false).commit();
        ShadowLooper.idleMainLooper();
        // Shutting down puts -1 then 10, disconnects, stops listening, shows the off icon and
        // gives light sensing back to the phone.
        assertEquals(List.of(-1L, 10L), statusSent());
        assertFalse(listener.googleApiClient.isConnected());
        assertFalse(Wearable.DataApi.listeners.contains(listener));
        assertEquals(R.drawable.aw_status_off, watchIcon());
        assertTrue(phoneSensorOn());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("android_wear", true).commit();
        ShadowLooper.idleMainLooper();
        assertTrue(listener.googleApiClient.isConnected());
    }

    @Test
    public void destroyShutsDownAndUnregistersTheReceiverAndSettingsListener() {
        statusSent();
        controller.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(-1L, 10L), statusSent());
        assertFalse(listener.googleApiClient.isConnected());
        assertTrue(phoneSensorOn());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.pelbenia.WearableListener")).isEmpty());
        // A later preference change must not reconnect, which shows the settings listener was
        // removed on destroy.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("skin_type", "1").commit();
        assertFalse(listener.googleApiClient.isConnected());
    }
}
