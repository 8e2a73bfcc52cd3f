/*
 * Drives the main activity, its EULA dialog, the settings screen and the options menu under
 * Robolectric. Each test checks views, stored preferences, SharedState and which services and
 * activities get started or stopped. The static helpers start, text and imageOf are shared with
 * the other test classes. start writes the eula flag before the activity is created, because that
 * flag decides whether the dialog appears and whether the services start at once.
 */
package com.pelbenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/* The main screen, the EULA, the settings and the options menu */
@RunWith(AppTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static SunmonitorViewActivity start(boolean eulaAccepted) {
        // commit() writes synchronously, so the flag is stored before setupActivity runs create,
        // start and resume.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula", eulaAccepted).commit();
        return Robolectric.setupActivity(SunmonitorViewActivity.class);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int imageOf(android.app.Activity a, int id) {
        // Returns the resource id that the ImageView's drawable was created from, so an icon can
        // be compared with an R.drawable constant.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertStarted(Class<?> service) {
        // getNextStartedService removes one entry per call, so two calls in a row check the order
        // in which the services were started.
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsDialWatchIconAndPhoneSensor() {
        // The light sensor has to be registered before the screen starts so it can report on it;
        // the expected 32% belongs to this maximum range of 40000.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setMaximumRange(40000);
        shadowOf((SensorManager) app.getSystemService(SensorManager.class)).addSensor(light);
        SunmonitorViewActivity a = start(true);
        // 0.05 times 40 gives the 2.0 UVI text, the same factor ServiceTest applies to the dose
        // rate; the second value is shown as the SED dose.
        a.updateDose(0.05f, 0.25f);
        assertEquals("2.0 UVI", text(a, R.id.brightness));
        assertEquals("0.25 SED", text(a, R.id.dose));
        assertEquals(R.drawable.aw_status_off, imageOf(a, R.id.watchImageView));
        assertEquals("Phone Sensor: Good (32%)", text(a, R.id.phonePerformance));
    }

    @Test
    public void eulaCancelFinishesTheScreen() {
        SunmonitorViewActivity a = start(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button click posts its handling to the main looper, which runs only when idled.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertFalse(EulaDialogHelper.isEulaAccepted(a));
    }

    @Test
    public void eulaAcceptStoresTheFlagAndStartsBothServices() {
        SunmonitorViewActivity a = start(false);
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.eula), shadowOf(eula).getMessage().toString());
        // No service may start while the EULA is still unanswered.
        assertNull(shadowOf(app).peekNextStartedService());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(EulaDialogHelper.isEulaAccepted(a));
        assertStarted(SunmonitorService.class);
        assertStarted(WearableListener.class);
    }

    @Test
    public void acceptedEulaStartsBothServicesWithoutTheDialog() {
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertStarted(SunmonitorService.class);
        assertStarted(WearableListener.class);
    }

    @Test
    public void settingsChangeSkinTypeAndApplySettingsCopiesIt() {
        SettingsActivity s = Robolectric.setupActivity(SettingsActivity.class);
        SettingsFragment f = (SettingsFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference skinType = (ListPreference) f.findPreference("skin_type");
        // With nothing stored yet, the list shows its default of 0.5.
        assertEquals("0.5", skinType.getValue());
        skinType.setValue("1.5");
        // applySettings copies the stored value into SharedState; with 1.5 the expected low
        // threshold is a quarter of it, 0.375.
        SettingsActivity.applySettings(s);
        assertEquals(1.5, SharedState.baseThreshold, 0);
        assertEquals(1.5, SharedState.highThreshold, 0);
        assertEquals(0.375, SharedState.lowThreshold, 0);
        assertFalse(SharedState.watchEnabled);
    }

    @Test
    public void menuItemsDoTheirJobs() {
        SunmonitorViewActivity a = start(true);
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.track_online_menu_item);
        // Without stored credentials, track online shows just a toast and starts no activity.
        assertEquals("Please log in first to track online", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.netlogin_menu_item);
        assertEquals(NetLoginDialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.quit_menu_item);
        // Quit stops the two services in the same order in which they were started.
        assertEquals(SunmonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WearableListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
