package at.torvoto.battery.theme;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that finds the installed themes.
 * 
 */
public class ThemeManager {

	/** Authority of the app's own theme; every theme's authority starts with it */
	public static final String AUTHORITY = "at.torvoto.battery.theme";

	private static ThemeManager instance = null;

	/** The app's own theme */
	private ThemeInfo default_theme = new ThemeInfo("Default", AUTHORITY, "at.torvoto.battery");

	/** Themes found by the last query */
	private List<ThemeInfo> themes = new ArrayList<ThemeInfo>();

	public static synchronized ThemeManager getInstance() {
		if (instance == null)
			instance = new ThemeManager();
		return instance;
	}

	/** Collect the theme providers of all installed packages */
	public synchronized void queryThemes(PackageManager pm) {
		themes.clear();
		for (PackageInfo pkg : pm.getInstalledPackages(PackageManager.GET_PROVIDERS)) {
			if (pkg.providers == null)
				continue;
			for (ProviderInfo provider : pkg.providers) {
				if (provider.authority != null && provider.authority.startsWith(AUTHORITY))
					themes.add(new ThemeInfo(provider.loadLabel(pm).toString(),
							provider.authority, provider.packageName));
			}
		}
	}

	/** Theme with the given label, null if not installed */
	public synchronized ThemeInfo getThemeInfo(String label) {
		for (ThemeInfo info : themes) {
			if (info.label.equals(label))
				return info;
		}
		return null;
	}

	public ThemeInfo getDefaultThemeInfo() {
		return default_theme;
	}

	/** Labels of the themes found by the last query */
	public synchronized String[] getLabels() {
		String[] labels = new String[themes.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = themes.get(i).label;
		return labels;
	}
}
