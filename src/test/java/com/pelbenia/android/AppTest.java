package com.pelbenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void mainScreenOpens() {
        SunmonitorViewActivity a = Robolectric.setupActivity(SunmonitorViewActivity.class);
        assertEquals("0.0 UVI", ((TextView) a.findViewById(R.id.brightness)).getText().toString());
    }
}
