/*
 * Builds the main activity from a launcher intent, prints its three status texts and any open EULA
 * dialog to standard output, then draws the window into a bitmap and saves it as a PNG. Native
 * graphics mode and the 360 by 720 dp qualifier make that drawing real pixels of a fixed-size
 * screen.
 */
package com.pelbenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/* The app's start in its host, Robolectric (kept out of the plain test run; see README.md): opens the
 * main screen as the launcher icon does, prints what it shows and writes target/screenshot.png. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the views are filled in and the dialog, if
        // there is one, is already showing.
        SunmonitorViewActivity a = Robolectric.buildActivity(SunmonitorViewActivity.class, launch).setup().get();
        System.out.println("UVI: " + AppTest.text(a, R.id.brightness));
        System.out.println("Dose: " + AppTest.text(a, R.id.dose));
        System.out.println("Phone sensor: " + AppTest.text(a, R.id.phonePerformance));
        // getLatestDialog returns null when no dialog was shown, as when the eula preference is
        // already true; the isShowing check also skips a dialog that was dismissed.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        if (eula != null && eula.isShowing()) {
            System.out.println("Dialog: " + shadowOf(eula).getTitle() + "\n" + shadowOf(eula).getMessage());
            System.out.println("[" + eula.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + eula.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        View root = a.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist;
        // PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
