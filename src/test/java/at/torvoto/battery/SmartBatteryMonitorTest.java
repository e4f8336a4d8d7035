/*
 * Robolectric tests of the main activity and the settings screen, with a real BatteryService
 * handed to the activity when it binds. Helpers build battery broadcasts, deliver them, start the
 * activity and go through the settings screen and back. The tests cover the first-start dialog and
 * the ad view, the add-ons button, the info dialogs, German labels, the effect of settings on the
 * main screen and the notification, and add-on themes.
 */
package at.torvoto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import at.torvoto.battery.database.BatteryDatabaseLog;
import at.torvoto.battery.service.BatteryDataConverter;
import at.torvoto.battery.service.BatteryDataItem;
import at.torvoto.battery.service.BatteryService;
import at.torvoto.battery.theme.ThemeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SmartBatteryMonitorTest {

	private Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	private SmartBatteryMonitor activity;

	/** An ACTION_BATTERY_CHANGED broadcast: status 2 charging, 3 discharging, 5 full */
	static Intent battery(int level, int status, int plugged) {
		// The extra keys are the string values of BatteryManager's EXTRA_ names. Health 2 is good,
		// temperature 253 is 25.3 °C and voltage 4100 mV is 4.1 V.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
				.putExtra("status", status).putExtra("plugged", plugged).putExtra("health", 2)
				.putExtra("temperature", 253).putExtra("voltage", 4100).putExtra("technology", "Li-ion");
	}

	/** Send a broadcast and run what it posts */
	static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receivers' onReceive before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part of the bind: hand the service's binder to the activity */
	@Before
	public void bindService() {
		// Created before each test. Whenever the activity binds to BatteryService it gets this
		// instance's binder, so the activity and the broadcasts share one service.
		BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BatteryService.class), service.onBind(null));
	}

	private void start() {
		// setup takes the activity through create, start, resume and visible.
		activity = Robolectric.buildActivity(SmartBatteryMonitor.class).setup().get();
	}

	/** Press the settings button and return from Preferences */
	private Preferences settings() {
		activity.findViewById(R.id.icon_settings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		// Hands result code 0 back for the started settings intent, and this is what makes the
		// activity reread the preferences.
		shadowOf(activity).receiveResult(intent, 0, null);
		return preferences;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsBatteryChangelogOnceAndHidesAd() throws Exception {
		/* Hold the refresh thread until the activity is created */
		CountDownLatch created = new CountDownLatch(1);
		// Each log line goes through println. The line announcing the refresh thread blocks that
		// thread until the latch opens, so its work starts only after start() returns. The output
		// is not printed, since super is never called.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				try {
					if (line.contains("Refresh Thread started"))
						created.await();
				} catch (InterruptedException e) {
				}
			}
		};
		start();
		created.countDown();
		View ad = activity.findViewById(R.id.adview);
		// The ad view is still visible here because the failed request's effect waits on the UI
		// thread, which has not been idled yet.
		Thread.sleep(500);
		/* The ad request's failure reaches the ad view only on the UI thread */
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The first start shows one dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		send(battery(40, 3, 0));
		assertEquals("Battery information", text(R.id.battery_headline));
		assertEquals("Level: 40%\nStatus: Discharging\nHealth: Good\nTechnology: Li-ion\n"
				+ "Temperature: 25.3\u00b0C\nVoltage: 4.1V\n", text(R.id.battery_info));
		assertEquals("40%", text(R.id.battery_text));
		assertEquals("Discharging", text(R.id.battery_subtext));
		assertEquals(4400, ((ImageView) activity.findViewById(R.id.battery_image)).getDrawable().getLevel());

		/* The refresh thread's failed ad request hides the ad view */
		for (int i = 0; i < 100 && ad.getVisibility() != View.GONE; i++) {
			// Polls up to 100 times at 50 ms each, idling the main looper every time to run what
			// the refresh thread posted.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, ad.getVisibility());

		start();
		// A second start adds no dialog, so the count stays at one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void addonsButtonSearchesMarket() {
		start();
		// The add-ons button must start a view intent with a search URI.
		activity.findViewById(R.id.icon_addons).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:\"Jane Example\" ", intent.getDataString());
	}

	@Test
	public void dialogsShowTextsAndImages() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_info);
		Dialog info = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.icon_lookout).performClick();
		Dialog lookout = ShadowDialog.getLatestDialog();
		for (Dialog dialog : new Dialog[] { info, lookout }) {
			Spanned link = (Spanned) ((TextView) dialog.findViewById(R.id.dialog_info_donate)).getText();
			// Each dialog's donate text holds an image span whose drawable has nonzero width, so
			// the image was given bounds.
			assertTrue(link.getSpans(0, link.length(), ImageSpan.class)[0].getDrawable().getBounds().width() > 0);
		}
		assertEquals("Smart Battery Monitor", ((TextView) info.findViewById(R.id.dialog_text)).getText());
		assertEquals("Lookout", ((TextView) lookout.findViewById(R.id.dialog_text)).getText());

		shadowOf(activity).clickMenuItem(R.id.menu_changelog);
		WebView changelog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_changelog);
		// The changelog web view loads exactly the dialog_changelog string.
		assertEquals(activity.getString(R.string.dialog_changelog), shadowOf(changelog).getLastLoadData().data);
	}

	@Test
	public void germanShowsGermanLabels() {
		// Stored before start so the activity picks up the language when it is created.
		pref.edit().putString("language", "German").commit();
		start();
		send(battery(40, 2, 1));
		assertTrue(text(R.id.battery_info).startsWith("Ladestand: 40%\nStatus: Lädt\nZustand: Gut\n"));
	}

	@Test
	public void settingsChangeMainScreenAndNotification() {
		BatteryDataItem charge = new BatteryDataItem();
		charge.fromBroadcast(battery(90, 2, 2));
		// A USB-charging item logged an hour ago: with the default settings the last charge shows
		// as a duration, and 60 minutes gives "1h 0m".
		charge.time -= 3600000;
		new BatteryDatabaseLog(app).addItem(charge);
		start();
		send(battery(80, 3, 0));
		assertTrue(text(R.id.battery_info).contains("Last charge: 1h 0m\n"));
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The notification is on by default, so the service shows one notification.
		assertEquals(1, shadowOf(notifications).size());

		// Set directly in the preferences; the trip through settings() is what makes the activity
		// apply them.
		pref.edit().putBoolean("overlay", false).putBoolean("timeduration", false)
				.putBoolean("service", false).putBoolean("fahrenheit", true).commit();
		Preferences preferences = settings();
		assertEquals(8, preferences.getPreferenceScreen().getPreferenceCount());
		// The app's own theme provider is listed under the label Default.
		assertEquals("Default", ((ListPreference) preferences.findPreference("theme")).getEntries()[0]);
		assertEquals(false, ((CheckBoxPreference) preferences.findPreference("overlay")).isChecked());

		assertEquals(View.INVISIBLE, activity.findViewById(R.id.battery_large_linear).getVisibility());
		// 253 * 1.8 + 320 = 775.4, which rounds to 775, giving 77.5 °F. With the duration setting
		// off, the last charge shows as a date and time.
		assertTrue(text(R.id.battery_info).contains("Temperature: 77.5\u00b0F\n"
				+ "Voltage: 4.1V\nLast charge: " + BatteryDataConverter.formatTime(charge.time) + "\n"));
		assertEquals(0, shadowOf(notifications).size());
		pref.edit().putBoolean("service", true).commit();
		settings();
		// Turning the service setting back on and going through settings again brings the
		// notification back.
		assertEquals(1, shadowOf(notifications).size());
	}

	/** An add-on theme's provider: its image with a size */
	public static class AddonThemeProvider extends ThemeProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Besides the drawable, this theme gives a width and a height, so the activity can
			// size the image.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "drawable", "width", "height" });
			cursor.addRow(new Object[] { 0, R.drawable.paypal_donate, 40, 80 });
			return cursor;
		}
	}

	@Test
	public void addonThemeReplacesImageAndUnknownFallsBack() {
		ProviderInfo provider = new ProviderInfo();
		// The authority starts with ThemeManager.AUTHORITY, so queryThemes lists it, and its label
		// "Addon" is the value the theme setting stores.
		provider.authority = "at.torvoto.battery.theme.addon";
		provider.packageName = "com.example.theme";
		provider.nonLocalizedLabel = "Addon";
		PackageInfo addon = new PackageInfo();
		addon.packageName = provider.packageName;
		addon.providers = new ProviderInfo[] { provider };
		shadowOf(app.getPackageManager()).installPackage(addon);
		// The made-up package gets the app's own resources, so its drawable id resolves.
		ShadowPackageManager.resources.put(addon.packageName, app.getResources());
		Robolectric.buildContentProvider(AddonThemeProvider.class).create(provider);

		start();
		ImageView image = activity.findViewById(R.id.battery_image);
		pref.edit().putString("theme", "Addon").commit();
		settings();
		assertEquals(74, image.getDrawable().getIntrinsicWidth());
		float density = activity.getResources().getDisplayMetrics().density;
		// The layout height is 80 density-independent pixels converted to pixels.
		assertEquals((int) (80 * density), image.getLayoutParams().height);

		pref.edit().putString("theme", "Unknown").commit();
		settings();
		// An unknown label falls back to the default theme, whose image is a ClipDrawable again.
		assertTrue(image.getDrawable() instanceof ClipDrawable);
	}
}
