/*
 * Runs in the background and turns each ACTION_BATTERY_CHANGED broadcast into a BatteryDataItem.
 * Each item is logged to BatteryDatabaseLog and compared with the item before it to vibrate once
 * when the battery becomes full or empty. The item is then shown in an ongoing notification whose
 * icon comes from the current theme's content provider. onCreate sets up the log, the newest
 * logged item, the converter and the settings before registering the receiver, because onReceive
 * and showNotification read all of them. The activity gets this instance through the binder and
 * changes the notification, vibration and theme settings on it directly.
 */
package at.torvoto.battery.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import at.torvoto.battery.R;
import at.torvoto.battery.SmartBatteryMonitor;
import at.torvoto.battery.database.BatteryDatabaseLog;
import at.torvoto.battery.theme.ThemeInfo;
import at.torvoto.battery.theme.ThemeManager;

/**
 * Logs the battery in the background, shows the notification and vibrates
 * when the battery becomes full or empty.
 * 
 */
public class BatteryService extends Service {

	/** Id of the status bar notification */
	private static final int NOTIFICATION_ID = 1;

	/** Length of a vibration in ms */
	private static final long VIBRATION = 500;

	/** Binder handed to the activity */
	public class BatteryBinder extends Binder {
		/**
		 * Hands out the running service itself, so a client bound in the same process calls its
		 * public methods without any messaging.
		 */
		public BatteryService getService() {
			return BatteryService.this;
		}
	}

	/**
	 * One binder for every bind, so all clients reach the same instance.
	 */
	private final IBinder binder = new BatteryBinder();

	private BatteryDatabaseLog log = null;

	private BatteryDataConverter converter = null;

	/** Newest logged item, null if none */
	private BatteryDataItem last_item = null;

	/** Theme of the notification icon */
	private ThemeInfo current_theme = null;

	/** Drawable id of the current theme's first item */
	private int theme_drawable = 0;

	private boolean notification_enabled = true;

	private boolean vibration_full = false;

	private boolean vibration_empty = false;

	/** Receiver for battery status */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BatteryDataItem item = new BatteryDataItem();
			item.fromBroadcast(intent);
			// The previous item is kept before it is replaced, so the check below compares two
			// consecutive readings. It is null only if the log was empty at creation and no
			// broadcast has come yet, and then there is no vibration.
			BatteryDataItem last = last_item;
			last_item = item;
			// Every broadcast is logged, even one that repeats the last values. Vibration needs
			// the setting and a change: full after not full vibrates, but a second full reading
			// does not.
			log.addItem(item);

			/* Vibrate once when the battery becomes full or empty */
			if (last != null && (vibration_full && isFull(item) && !isFull(last)
					|| vibration_empty && isEmpty(item) && !isEmpty(last)))
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATION);

			// While the notification is enabled, it is rebuilt on every broadcast so its text
			// follows the newest item.
			if (notification_enabled)
				showNotification();
		}
	};

	/** Load the preferences and listen for the battery */
	@Override
	public void onCreate() {
		super.onCreate();
		log = new BatteryDatabaseLog(this);
		// Starts from the newest logged reading, so the notification can show before the first
		// broadcast and the first broadcast after a restart has something to compare against.
		last_item = log.getLastItem();
		// The converter must exist before applyTheme, which may call showNotification, and that
		// method uses it.
		converter = new BatteryDataConverter(getResources());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// If a setting was never stored, the notification is on and both vibrations are off.
		notification_enabled = pref.getBoolean(getString(R.string.key_service), true);
		vibration_full = pref.getBoolean(getString(R.string.key_vibration_full), false);
		vibration_empty = pref.getBoolean(getString(R.string.key_vibration_empty), false);
		// The stored value is a theme label; "Default" is the label of the app's own theme in
		// ThemeManager.
		applyTheme(pref.getString(getString(R.string.key_theme), "Default"));
		// Registered last, once every field the receiver reads has been set.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Also clears the flag, so nothing shows the notification again.
		enableNotification(false);
		log.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private boolean isFull(BatteryDataItem item) {
		return item.status == BatteryManager.BATTERY_STATUS_FULL;
	}

	/** 5 % or less while not charging */
	private boolean isEmpty(BatteryDataItem item) {
		// Example: level 5 of scale 100, unplugged, gives 5 % and counts as empty; the same level
		// while plugged to AC or USB does not.
		return !item.isCharging() && converter.getScaledLevel(item) <= 5;
	}

	public ThemeInfo getCurrentTheme() {
		return current_theme;
	}

	/** Load the theme with the given label, the default theme if unknown */
	public void applyTheme(String name) {
		ThemeManager theme_manager = ThemeManager.getInstance();
		// A fresh query, so themes installed since the last query are found.
		theme_manager.queryThemes(getPackageManager());
		ThemeInfo info = theme_manager.getThemeInfo(name);
		if (info == null)
			info = theme_manager.getDefaultThemeInfo();
		Cursor cursor = getContentResolver().query(
				Uri.parse("content://" + info.authority + "/items"), null, null, null, null);
		// A null cursor means the provider could not be reached, so the app's own theme is used
		// instead.
		if (cursor == null) {
			info = theme_manager.getDefaultThemeInfo();
			cursor = getContentResolver().query(
					Uri.parse("content://" + info.authority + "/items"), null, null, null, null);
		}
		cursor.moveToFirst();
		// Column 1 of the first row is the drawable resource id, the "drawable" column of
		// ThemeProvider.
		theme_drawable = cursor.getInt(1);
		cursor.close();
		// Set only after the drawable id is read, so the icon's package and resource id always
		// belong to the same theme.
		current_theme = info;
		if (notification_enabled)
			showNotification();
	}

	public boolean isNotificationEnabled() {
		return notification_enabled;
	}

	/** Show or remove the notification */
	public void enableNotification(boolean enabled) {
		// The flag is stored first, so later broadcasts follow the new choice.
		notification_enabled = enabled;
		if (enabled)
			showNotification();
		else
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	/** Show the battery state of the newest logged item */
	public void showNotification() {
		// There is nothing to show before the first reading.
		if (last_item == null)
			return;
		// An unknown status leaves out the word: status charging at level 55 gives "55% Charging",
		// an unknown status gives "55%".
		String status = converter.getStatus(last_item);
		// The icon is taken from the theme's package using the id read in applyTheme. Posting
		// under the same id replaces the earlier notification, and tapping it opens the main
		// activity.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(Icon.createWithResource(current_theme.package_name, theme_drawable))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(converter.getScaledLevel(last_item) + "%" + (status != null ? " " + status : ""))
				.setContentIntent(PendingIntent.getActivity(this, 0,
						new Intent(this, SmartBatteryMonitor.class), PendingIntent.FLAG_IMMUTABLE))
				.setOngoing(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Takes effect with the next broadcast.
	 */
	public void enableVibrationFull(boolean enabled) {
		vibration_full = enabled;
	}

	public void enableVibrationEmpty(boolean enabled) {
		vibration_empty = enabled;
	}
}
