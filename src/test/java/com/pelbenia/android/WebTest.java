/*
 * Exercises the network side end to end: login dialog, online tracking, database refresh with
 * upload, and WebRequester's POST and JSON helpers. These run against a server on localhost port
 * 443, and the tests read its uploads back from target/uploads.txt. Replies arrive off the main
 * thread, so tests poll with await, which also idles the main looper so result callbacks reach the
 * views. The class starts the server only when nothing is listening yet, and stops only a server
 * it started itself.
 */
package com.pelbenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/* The web jobs through WebRequester to the stand-ins of stubs/web, served on this machine's loopback */
@RunWith(AppTestRunner.class)
public class WebTest {
    /**
     * The file grows across tests, so tests note its line count first and then index from there.
     */
    static final Path UPLOADS = Path.of("target/uploads.txt");
    static Process standIns;
    final Application app = RuntimeEnvironment.getApplication();
    SunmonitorViewActivity screen;

    /**
     * Any accepted connection on port 443 counts, whatever program is listening.
     */
    static boolean serving() {
        try (Socket s = new Socket("localhost", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @BeforeClass
    public static void serve() throws Exception {
        if (!serving()) {
            // Runs the server's single source file with the JDK's own java launcher, sharing this
            // process's output.
            standIns = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/web/WebStandIns.java").inheritIO().start();
            // Waits up to 300 times 100 ms, 30 seconds; if the server never answers, nothing fails
            // here and the tests fail later.
            for (int i = 0; i < 300 && !serving(); i++) Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stop() {
        if (standIns != null) standIns.destroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times 50 ms, 15 seconds, idling the main looper after each sleep.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a timeout is reported as a failed assertion.
        assertTrue(done.getAsBoolean());
    }

    NetLoginDialogActivity openLogin() {
        screen = AppTest.start(true);
        shadowOf(screen).clickMenuItem(R.id.netlogin_menu_item);
        // The dialog activity is built from the intent the menu click started.
        return Robolectric.buildActivity(NetLoginDialogActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    NetLoginDialogActivity signIn(String login, String pin) {
        NetLoginDialogActivity d = openLogin();
        d.loginField.setText(login);
        d.pinField.setText(pin);
        // The click only starts the login request and returns before the reply.
        d.findViewById(R.id.OKdialogButton).performClick();
        return d;
    }

    boolean red(NetLoginDialogActivity d) {
        // The note turns red on a failed login.
        return d.noteText.getCurrentTextColor() == d.getResources().getColor(R.color.Red);
    }

    static List<String> uploads() throws IOException {
        // An absent file means nothing has been uploaded yet.
        return Files.exists(UPLOADS) ? Files.readAllLines(UPLOADS) : List.of();
    }

    @Test
    public void loginStoresTheTokenThenTrackOnlineOpensThePortal() throws Exception {
        NetLoginDialogActivity d = signIn("sunny", "1234");
        await(d::isFinishing);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        String[] credentials = NetLoginDialogActivity.loadCredentials(app);
        // The stored token is 32 characters long, and the login name is stored next to it.
        assertEquals(32, credentials[0].length());
        assertEquals("sunny", credentials[1]);
        shadowOf(screen).clickMenuItem(R.id.track_online_menu_item);
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, track.getAction());
        // Track online opens the portal with the stored login and token as query parameters.
        assertEquals("https://dose-portal.example/login.php?login=sunny&atoken=" + credentials[0], track.getDataString());
        d = openLogin();
        assertEquals("sunny", d.loginField.getText().toString());
        // Reopening the dialog fills in the saved login and shows the note in RoyalBlue.
        assertEquals(d.getResources().getColor(R.color.RoyalBlue), d.noteText.getCurrentTextColor());
    }

    @Test
    public void wrongPassOrEmptyLoginTurnsTheNoteRedAndKeepsTheDialog() throws Exception {
        // Tries a wrong PIN and then an empty login; both must turn the note red, keep the dialog
        // open and store no token.
        for (String[] attempt : new String[][] {{"sunny", "0000"}, {"", "1234"}}) {
            NetLoginDialogActivity d = signIn(attempt[0], attempt[1]);
            await(() -> red(d));
            assertFalse(d.isFinishing());
            assertEquals("", NetLoginDialogActivity.loadCredentials(app)[0]);
        }
    }

    @Test
    public void registerOpensTheRegisterPageAndCloses() {
        NetLoginDialogActivity d = openLogin();
        d.findViewById(R.id.dialogButtonWWW).performClick();
        assertEquals("https://uvtracker.example/register.php", shadowOf(d).getNextStartedActivity().getDataString());
        // The register button opens the register page in a browser intent and closes the dialog.
        assertTrue(d.isFinishing());
    }

    @Test
    public void refreshDataShowsCloudsStoresTheDoseAndUploadsIt() throws Exception {
        // Waits for the login to finish so a token is stored before the refresh uploads.
        await(signIn("sunny", "1234")::isFinishing);
        // Builds the service from the intent the main screen started it with.
        SunmonitorService service = Robolectric.buildService(SunmonitorService.class, shadowOf(app).getNextStartedService()).create().get();
        Location vienna = new Location(LocationManager.GPS_PROVIDER);
        vienna.setLatitude(48.2);
        vienna.setLongitude(16.4);
        shadowOf(service.locationManager).simulateLocation(vienna);
        new DoseEstimator().setDose(0.2);
        int uploaded = uploads().size();
        ServiceTest.send("com.pelbenia.SunmonitorService", new Intent().putExtra("UPDATE_DB_NET", true));
        // A finished refresh shows in the cloud icon reaching an alpha of 0.75.
        await(() -> screen.findViewById(R.id.cloudImageView).getAlpha() == 0.75f);
        String today = SunmonitorService.todayDate();
        assertEquals(0.2f, new DoseRepository(app).getDose(today), 1e-6);
        await(() -> uploaded(uploaded + 1));
        String upload = uploads().get(uploaded);
        // The upload line is passed as the assertion message, so a failure prints what was sent.
        assertTrue(upload, upload.contains("dose=0.200") && upload.contains("date=" + today) && upload.contains("lat=48.2&lon=16.4"));

        // Emptying the sunlog table makes the next refresh find no row for today.
        SQLiteDatabase db = new DatabaseHelper(null, app).getWritableDatabase();
        db.delete("sunlog", null, null);
        db.close();
        ServiceTest.send("com.pelbenia.SunmonitorService", new Intent().putExtra("UPDATE_DB_NET", true));
        // That refresh resets the dose and today's row to 0, while the upload it makes still holds
        // 0.200.
        assertEquals(0, DoseEstimator.getDose(), 0);
        assertEquals(0f, new DoseRepository(app).getDose(today), 0);
        await(() -> uploaded(uploaded + 2));
        assertTrue(uploads().get(uploaded + 1).contains("dose=0.200"));
    }

    static boolean uploaded(int count) {
        try {
            // An unreadable file counts as not yet uploaded, so await keeps polling.
            return uploads().size() >= count;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void postPagePairingJsonFieldsAndLoginOutcomes() throws Exception {
        WebRequester web = new WebRequester(app, null);
        // The array holds the address followed by key and value pairs.
        String signedIn = web.postPage(new String[] {"https://uvtracker.example/get_atoken.php", "login", "shade", "pass", "8080"});
        // A host that cannot be reached ends in an IOException.
        assertThrows(IOException.class, () -> web.postPage(new String[] {"https://nowhere.example/get_atoken.php"}));
        String atoken = web.getJsonString(signedIn, "atoken");
        assertEquals(32, atoken.length());
        int uploaded = uploads().size();
        // A trailing key without a value is left out of the posted body.
        web.postPage(new String[] {"https://dose-portal.example/sm_upload_post.php", "atoken", atoken, "dose", "1.5", "dangling"});
        assertEquals("atoken=" + atoken + "&dose=1.5", uploads().get(uploaded));
        assertNull(web.getJsonString(signedIn, "missing"));
        // getJsonString returns null both for a missing key and for truncated JSON.
        assertNull(web.getJsonString("{\"atoken\": ", "atoken"));

        // An error answer, a 31-character token and an empty object must all turn the note red and
        // keep the dialog open.
        for (String answer : new String[] {"{\"atoken\": \"error\"}", "{\"atoken\": \"" + atoken.substring(1) + "\"}", "{}"}) {
            NetLoginDialogActivity d = openLogin();
            d.performLogin(answer);
            assertTrue(red(d));
            assertFalse(d.isFinishing());
        }
        NetLoginDialogActivity d = openLogin();
        d.loginField.setText("shade");
        // A valid answer closes the dialog and stores its token.
        d.performLogin(signedIn);
        assertTrue(d.isFinishing());
        assertEquals(atoken, NetLoginDialogActivity.loadCredentials(app)[0]);
    }
}
