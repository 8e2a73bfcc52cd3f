/*
 * A dial widget that shows the UV reading, dose, cloud cover and a sun or moon face, inflated from
 * a layout. Readings are kept in static fields, so a newly created view starts from the last
 * values any instance received. updateDial picks the face from SharedState and the thresholds, and
 * also refreshes the progress bar and texts.
 */
package com.pelbenia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SunDialView extends FrameLayout {

    private final TextView brightnessText;
    private final TextView doseText;
    private final FuelImageView fuelImage;
    private final ImageView sunImage;
    private final ImageView cloudImage;
    private ProgressBar progressBar;
    private final int maxProgress;
    /**
     * Static, so the values survive the view being recreated and refresh() can restore them in the
     * constructor.
     */
    private static float uvIndex;
    private static float dose;
    private static int cloudPercent;
    private int dialDrawable;

    public SunDialView(Context context) {
        this(context, null, 0);
    }

    public SunDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dialDrawable = R.drawable.pelbenia_yellow_sun_dial; // this is the
                                                              // default pic
        LayoutInflater.from(context).inflate(
                R.layout.sunmonitor_relativelayout, this);
        setWillNotDraw(false);
        brightnessText = (TextView) findViewById(R.id.brightness);
        doseText = (TextView) findViewById(R.id.dose);
        sunImage = (ImageView) findViewById(R.id.sunImageView);
        cloudImage = (ImageView) findViewById(R.id.cloudImageView);
        fuelImage = (FuelImageView) findViewById(R.id.fuelImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The maximum is read once from the layout; progress is scaled to it.
        maxProgress = progressBar.getMax();
        refresh();
    }
    
    /**
     * setReadings already calls updateDial, so the dial is updated twice here.
     */
    private void refresh() {
        setReadings(uvIndex, dose);
        setCloudPct(cloudPercent);
        updateDial();
    }

    private void invalidateViews() {
        invalidate();
        fuelImage.invalidate();
    }

    public void updateDial() {
        // At night the moon face is set every time. The sun faces are only replaced when they
        // differ from the current one.
        if (SharedState.isDaytime == false) {
            sunImage.setImageResource(R.drawable.moon_dial);
            dialDrawable = R.drawable.moon_dial;
        }
        else if (dose > SharedState.highThreshold
                && dialDrawable != R.drawable.pelbenia_red_sun_dial) {
            // A dose exactly equal to either threshold matches none of the colour branches and
            // keeps the previous face.
            sunImage.setImageResource(R.drawable.pelbenia_red_sun_dial);
            dialDrawable = R.drawable.pelbenia_red_sun_dial;
        } else if (dose < SharedState.lowThreshold
                && dialDrawable != R.drawable.pelbenia_blue_sun_dial) {
            sunImage.setImageResource(R.drawable.pelbenia_blue_sun_dial);
            dialDrawable = R.drawable.pelbenia_blue_sun_dial;
        } else if (dose > SharedState.lowThreshold
                && dose < SharedState.highThreshold
                && dialDrawable != R.drawable.pelbenia_yellow_sun_dial) {
            sunImage.setImageResource(R.drawable.pelbenia_yellow_sun_dial);
            dialDrawable = R.drawable.pelbenia_yellow_sun_dial;
        }
        // The UV value is shown scaled by 40. For example, uvIndex 0.05 gives 2.0 UVI and, with
        // max 100, progress round(100 × 0.2) = 20.
        int progress = Math.round((maxProgress) * ((uvIndex * 40) / 10));
        // At a scaled UVI above 10 the bar is clamped to full.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        progressBar.setProgress(progress);
        brightnessText.setText(String.format("%.1f UVI", uvIndex * 40));
        doseText.setText(String.format("%.2f SED", dose));
        invalidateViews();
    }

    public void setReadings(float uv, float sed) {
        uvIndex = uv;
        dose = sed;
        // The fuel gauge receives the dose before the dial redraws.
        fuelImage.setDose(sed);
        updateDial();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Measuring only once the window has focus means the gauge has been laid out.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // measure the fuel gauge once the window has focus
        fuelImage.getDimensions();
    }

    public void setCloudPct(int c) {
        cloudPercent = c;
        // The cloud image's opacity follows the percentage; for example, 40 gives alpha 0.4 and
        // 100 fully opaque.
        cloudImage.setAlpha(c / 100.0f);
        invalidateViews();
    }

}
