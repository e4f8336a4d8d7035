/*
 * Builds the settings screen from the preferences XML and fills the theme list from a fresh
 * package query. Theme labels serve as both the shown entries and the stored values, so the saved
 * theme setting is a label that BatteryService.applyTheme looks up.
 */
package at.torvoto.battery;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import at.torvoto.battery.theme.ThemeManager;

/**
 * Settings screen, stored in the default shared preferences.
 * 
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		/* List the installed themes */
		ThemeManager theme_manager = ThemeManager.getInstance();
		// getLabels returns only what the latest query found, so the query has to run first.
		theme_manager.queryThemes(getPackageManager());
		ListPreference themes = (ListPreference) findPreference(getString(R.string.key_theme));
		themes.setEntries(theme_manager.getLabels());
		themes.setEntryValues(theme_manager.getLabels());
	}
}
