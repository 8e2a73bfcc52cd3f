/*
 * Shows the settings fragment in the activity's content area. The static applySettings copies the
 * stored preferences into SharedState, where the other components read them.
 */
package com.pelbenia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SettingsActivity extends Activity {

	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static Context appContext;

	/* Copy SharedPreferences into SharedState */
	public static void applySettings(Context context) {
		/* load watch setting */
		SharedState.watchEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("android_wear", false);

		/* load baseDose */
		SharedState.baseThreshold = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("skin_type", "0.5"));
		// Both thresholds come from the skin type: the default "0.5" gives high 0.5 and low 0.125.
		SharedState.highThreshold = 1.0 * SharedState.baseThreshold; 
		SharedState.lowThreshold = 0.25 * SharedState.baseThreshold; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the fragment is attached, so the fragment can already use it.
		appContext = this;
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
