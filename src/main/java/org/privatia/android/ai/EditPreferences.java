package org.privatia.android.ai;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The options that AI reads from the default shared preferences: vibrate, hints and tournamentRule.
 */
public class EditPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
