/*
 * Inflates the preference hierarchy during onCreate, so AppTest can look up skin_type once the
 * host activity is set up.
 */
package com.pelbenia.android;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/* Shows the app settings of R.xml.settings */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
