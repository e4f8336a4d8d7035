package at.torvoto.battery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.torvoto.battery.database.BatteryDatabaseLog;
import at.torvoto.battery.service.BatteryDataConverter;
import at.torvoto.battery.service.BatteryDataItem;
import at.torvoto.battery.service.BatteryService;
import at.torvoto.battery.theme.ThemeInfo;
import at.torvoto.battery.theme.ThemeManager;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.util.Locale;

/**
 * Main Activity for Smart Battery Monitor
 * 
 */
public class SmartBatteryMonitor extends Activity {

	/** Tag for logging */
	private static final String TAG = "SmartBatteryMonitor";

	/** Authority for the database */
	public static final String AUTHORITY = "at.torvoto.battery";

	/** URI for the database */
	public static final Uri DB_URI = Uri.parse("content://" + AUTHORITY);

	/** Request code for preferences activity */
	private static final int REQUEST_PREFERENCES = 1;

	/** Refresh interval for the ad view (15 seconds) */
	private static final int REFRESH_INTERVAL = 15000;

	/** Message id to refresh the ad view */
	private static final int REFRESH_AD = 101;

	/** Text view for battery headline */
	private TextView battery_headline = null;

	/** Text view for battery info (Technology,...) */
	private TextView battery_info = null;

	/** Text view for battery percentage */
	private TextView battery_text = null;

	/** Text view for battery sub text (status) */
	private TextView battery_subtext = null;

	/** Image view for battery image */
	private ImageView battery_image = null;

	/** Layout for text overlay */
	private LinearLayout layout = null;

	/** AdView for InMobi */
	private IMAdView ad_view = null;

	/** Ad request for InMobi */
	private IMAdRequest ad_request = null;

	/** Converter for battery data */
	private BatteryDataConverter converter = null;

	/** Database with battery log */
	private BatteryDatabaseLog log = null;

	/** Singleton Theme Manager that can query installed themes */
	private ThemeManager theme_manager = null;

	/** Battery service instance, useful to query battery */
	private BatteryService bound_service;

	/** Indicates whether service is bound or not */
	private boolean is_bound = false;

	/** Looper for ad refresh message queue */
	private Looper refresh_looper;

	/** Handler to refresh ad view */
	private Handler refresh_handler;

	/** Listener for selection of menu items */
	private View.OnClickListener home_menu_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.icon_settings:
				intent = new Intent(getApplicationContext(), Preferences.class);
				startActivityForResult(intent, REQUEST_PREFERENCES);
				break;
			case R.id.icon_addons:
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:\"Jane Example\" "));
				startActivity(intent);
				break;
			case R.id.icon_lookout:
				// Dialog ids 1 and 2 match the cases in onCreateDialog.
				showDialog(2);
				break;
			}
		}
	};

	/** Listens for activation and deactivation of service */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			bound_service = ((BatteryService.BatteryBinder) service)
					.getService();

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			bound_service = null;
		}
	};

	/** Loads images used in the info dialogs */
	private Html.ImageGetter image_getter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (source.equals("paypal_donate.png")) {
				drawable = getResources().getDrawable(R.drawable.paypal_donate);
				// Bounds must be set for the image to take up space in the text. Any other source
				// name returns null.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			} else if (source.equals("lookout_download.png")) {
				drawable = getResources().getDrawable(
						R.drawable.lookout_download);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	/** Receiver for battery status */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			/* Get parameters from received broadcast */
			BatteryDataItem item = new BatteryDataItem();
			item.fromBroadcast(intent);
			// Every battery broadcast refreshes the views directly, without going through the
			// service.
			Log.d(TAG, item.toString());

			/* Update battery information views */
			updateBatteryInfo(item);
		}
	};

	/** Listener for InMobi ad view */
	private IMAdListener ad_listener = new IMAdListener() {

		/* Show the ad view if the request was completed */
		@Override
		public void onAdRequestCompleted(IMAdView view) {
			view.setVisibility(View.VISIBLE);

		}

		/* Hide the ad view if the request has failed */
		@Override
		public void onAdRequestFailed(IMAdView view,
				IMAdRequest.ErrorCode error) {
			view.setVisibility(View.GONE);
		}

		@Override
		public void onDismissAdScreen(IMAdView view) {
		}

		@Override
		public void onLeaveApplication(IMAdView view) {
		}

		@Override
		public void onShowAdScreen(IMAdView view) {
		}

	};

	/**
	 * Create some widgets, get battery information from service and load
	 * settings
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		/* Start ad refresh thread */
		ad_refresh.start();

		/* Create theme manager */
		theme_manager = ThemeManager.getInstance();

		/* Create converter object and TextView's */
		converter = new BatteryDataConverter(getResources());
		battery_headline = (TextView) findViewById(R.id.battery_headline);
		battery_info = (TextView) findViewById(R.id.battery_info);
		battery_text = (TextView) findViewById(R.id.battery_text);
		battery_subtext = (TextView) findViewById(R.id.battery_subtext);
		battery_image = (ImageView) findViewById(R.id.battery_image);

		layout = (LinearLayout) findViewById(R.id.battery_large_linear);

		/* Create onclick listeners for menu items */
		findViewById(R.id.icon_settings).setOnClickListener(home_menu_listener);
		findViewById(R.id.icon_addons).setOnClickListener(home_menu_listener);
		findViewById(R.id.icon_lookout).setOnClickListener(home_menu_listener);

		/* Create ad request and view */
		ad_view = (IMAdView) findViewById(R.id.adview);
		ad_request = new IMAdRequest();
		ad_request.setTestMode(false);
		ad_view.setIMAdRequest(ad_request);
		ad_view.setIMAdListener(ad_listener);

		/* Create new log */
		log = new BatteryDatabaseLog(this);

		/* Create service connection to BatteryService */
		startService(new Intent(getApplicationContext(), BatteryService.class));
		// Starting the service before binding keeps it running after the unbind in onDestroy.
		doBindService();

		/* Create receiver for battery status */
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		/* Load preferences */
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The theme has to be applied after the views are looked up, because it replaces
		// battery_image's drawable and reads its level.
		applyTheme(pref.getString(getString(R.string.key_theme), "Default"));
		applySettings(pref);

		/* Check if new version, then show changelog */
		checkVersion();
	}

	/** Refresh ad view every 15 seconds */
	private Thread ad_refresh = new Thread() {
		@Override
		public void run() {
			Log.i(TAG, "Refresh Thread started");
			// A Looper has to be prepared on this thread before a Handler can be bound to it.
			Looper.prepare();
			refresh_looper = Looper.myLooper();

			// The handler posts its own next message, so a single message starts a 15 second
			// cycle. The cycle stops only when the looper quits in onDestroy.
			refresh_handler = new Handler(refresh_looper) {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case REFRESH_AD:
						Log.i(TAG, (System.currentTimeMillis() / 1000)
								+ " -- Refresh Ad message received.");
						runOnUiThread(new Runnable() {
							public void run() {
								ad_view.loadNewAd();
							}
						});
						sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
					}
				}
			};
			/* Start looper for ad refresh */
			refresh_handler.sendEmptyMessage(REFRESH_AD);
			Looper.loop();
			Log.i(TAG, "Refresh Thread stopped");
		};
	};

	/**
	 * The onPause() method is called if the activity lost user focus. Pending
	 * ad refresh messages are dropped and a new refresh is triggered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (refresh_handler != null) {
			refresh_handler.removeMessages(REFRESH_AD);
			// Clearing before sending leaves a single refresh cycle instead of stacking a second
			// one.
			refresh_handler.sendEmptyMessage(REFRESH_AD);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Unbind battery service, unbind receiver and stop ad refresh looper */
	@Override
	public void onDestroy() {
		super.onDestroy();
		doUnbindService();
		unregisterReceiver(receiver);
		// Quitting the looper ends Looper.loop() in the refresh thread, which then exits. Nulling
		// the handler keeps onPause from posting to it afterwards.
		if (refresh_looper != null) {
			refresh_looper.quit();
			refresh_looper = null;
			refresh_handler = null;
		}
	}

	/**
	 * Load preferences for language
	 * 
	 * @param pref
	 */
	private void applyLanguage(SharedPreferences pref) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String value = pref.getString(getString(R.string.key_language),
				"Default");
		// "Default" and any unrecognised value fall back to the system locale.
		if (value.equals("English")) {
			conf.locale = Locale.ENGLISH;
		} else if (value.equals("German")) {
			conf.locale = Locale.GERMANY;
		} else {
			conf.locale = Locale.getDefault();
		}
		// Updating the Resources configuration makes later getString calls use the chosen locale.
		res.updateConfiguration(conf, dm);
		View view = findViewById(R.id.main_layout);
		view.invalidate();
	}

	/**
	 * Load preferences for text overlay. Change locale settings if necessary.
	 */
	private void applySettings(SharedPreferences pref) {
		boolean overlay = pref.getBoolean(getString(R.string.key_overlay), true);
		this.applyLanguage(pref);
		if (layout != null) {
			int visibility;
			// INVISIBLE hides the overlay but keeps its space in the layout.
			if (overlay) {
				visibility = LinearLayout.VISIBLE;
			} else {
				visibility = LinearLayout.INVISIBLE;
			}
			layout.setVisibility(visibility);
			Log.d(TAG, "text overlay: " + overlay + " : " + visibility);
		}

		// bound_service stays null until the connection callback has run, so right after binding
		// in onCreate these service settings are skipped.
		if (bound_service != null) {
			// The notification state is only changed when it differs from the stored preference.
			if (bound_service.isNotificationEnabled() != pref.getBoolean(
					getString(R.string.key_service), true)) {
				bound_service.enableNotification(pref.getBoolean(
						getString(R.string.key_service), true));
			}
		}

		// The notification is shown again after the settings change, so it reflects the current
		// preferences.
		if (bound_service != null && bound_service.isNotificationEnabled())
			bound_service.showNotification();
		if (bound_service != null) {
			bound_service.enableVibrationFull(pref.getBoolean(
					getString(R.string.key_vibration_full), false));
			bound_service.enableVibrationEmpty(pref.getBoolean(
					getString(R.string.key_vibration_empty), false));
		}
	}

	/** Load whatever theme is currently selected */
	private void applyTheme(String name) {

		// Themes are queried again on every call, so newly installed theme packages are found. An
		// unknown name falls back to the default theme.
		theme_manager.queryThemes(getPackageManager());
		ThemeInfo info = theme_manager.getThemeInfo(name);
		if (info == null) {
			info = theme_manager.getDefaultThemeInfo();
		}
		Cursor cursor = managedQuery(Uri.parse("content://" + info.authority
				+ "/items"), null, null, null, null);
		if (cursor == null) {
			info = theme_manager.getDefaultThemeInfo();
		}
		cursor = managedQuery(Uri.parse("content://" + info.authority
				+ "/items"), null, null, null, null);
		/* Get first theme to load */
		cursor.moveToFirst();

		int drawable_id = -1;
		int width = -1;
		int height = -1;
		// Column 1 of the theme provider's items holds the drawable id. It is resolved against the
		// theme package's resources below.
		drawable_id = cursor.getInt(1);
		int index;

		index = cursor.getColumnIndex("width");
		if (index != -1)
			width = cursor.getInt(index);
		index = cursor.getColumnIndex("height");
		if (index != -1)
			height = cursor.getInt(index);

		/* Update battery images */
		try {
			// If the theme package cannot be found, the current image and size stay unchanged.
			Resources res = getPackageManager().getResourcesForApplication(
					info.package_name);
			// Keep the current fill level across the drawable swap, since a new drawable starts at
			// level 0.
			int level = battery_image.getDrawable().getLevel();
			battery_image.setImageDrawable(res.getDrawable(drawable_id));
			battery_image.getDrawable().setLevel(level);
			Log
					.d(TAG, "Bounds: "
							+ battery_image.getDrawable().getIntrinsicWidth()
							+ " - "
							+ battery_image.getDrawable().getIntrinsicHeight());

			
			// Width and height stay -1 when the theme has no such columns, and the layout size is
			// then left as it is. Values are in dp: a width of 40 at density 1.5 becomes 60
			// pixels.
			if (width != -1 && height != -1) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				ViewGroup.LayoutParams params = battery_image.getLayoutParams();
				params.height = (int) (height * metrics.density);
				params.width = (int) (width * metrics.density);
				battery_image.setLayoutParams(params);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_info:
			showDialog(1);
			break;
		case R.id.menu_changelog:
			displayChangeLog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Override to detect that result of the preferences was returned. Service
	 * will be re-established, theme will be loaded on the service, preferences
	 * will be applied and information will be updated.
	 */
	@Override
	public void onActivityResult(int request_code, int result_code,
			Intent intent) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		switch (request_code) {
		case REQUEST_PREFERENCES:
			/* Load theme */
			if (bound_service == null || !is_bound)
				doBindService(); /* Make sure service is bound */

			String theme = pref.getString(getString(R.string.key_theme),
					"Default");
			// The service's theme is only applied again when its label differs from the chosen
			// one.
			if (bound_service != null
					&& !bound_service.getCurrentTheme().label.equals(theme))
				bound_service.applyTheme(theme);
			applyTheme(theme);

			/* Load settings */
			applySettings(pref);

			/* Update info */
			BatteryDataItem item = log.getLastItem();
			// Returning from preferences brings no battery broadcast, so the views are refreshed
			// from the last logged item. An empty log leaves them as they are.
			if (item != null)
				updateBatteryInfo(item);
			break;
		default:
			break;
		}
	}

	/**
	 * Bind to battery service for updates of battery information.
	 */
	private void doBindService() {
		bindService(new Intent(getApplicationContext(), BatteryService.class),
				connection, Context.BIND_AUTO_CREATE);
		// is_bound records that the bind was requested. bound_service is only set later, when
		// onServiceConnected runs.
		is_bound = true;
	}

	/**
	 * Unbind battery service.
	 */
	private void doUnbindService() {
		// Unbinding only after a bind avoids calling unbindService for a connection that was never
		// registered.
		if (is_bound) {
			unbindService(connection); /* Unbind service connection */
			is_bound = false;
		}
	}

	/**
	 * Update battery information from given battery data item.
	 * 
	 * @param item
	 *            battery data item with information from battery service.
	 */
	private void updateBatteryInfo(BatteryDataItem item) {
		/*
		 * Update battery information views. Build string with information for
		 * battery_info TextView.
		 */
		StringBuffer buffer = new StringBuffer("");
		long last_charged = 0, last_discharged = 0;

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		boolean time_duration = pref.getBoolean(
				getString(R.string.key_timeduration), true);

		battery_headline.setText(R.string.battery_headline);
		// The percentage comes from the converter's scaled level, not from the raw item.level.
		buffer.append(getString(R.string.battery_level) + ": "
				+ converter.getScaledLevel(item) + "%\n");

		String status = converter.getStatus(item);
		// A null status or health leaves its line out of the info text.
		if (status != null) {
			buffer.append(getString(R.string.battery_status) + ": " + status
					+ "\n");
		}

		String health = converter.getHealth(item);
		if (health != null) {
			buffer.append(getString(R.string.battery_health) + ": " + health
					+ "\n");
		}

		// The technology line is left out when the value is null or empty.
		if (item.technology != null && item.technology.length() != 0)
			buffer.append(getString(R.string.battery_technology) + ": "
					+ item.technology + "\n");

		/* Check if temperature from battery data item is valid */
		if (item.temperature != 1000) {
			// Only reached when the temperature is not 1000, the value treated as no reading.
			if (pref.getBoolean(getString(R.string.key_fahrenheit), false)) {
				buffer.append(getString(R.string.battery_temperature) + ": "
						+ converter.getTemperatureFahrenheit(item)
						+ (char) 0x00B0 + "F\n");
			} else {
				buffer.append(getString(R.string.battery_temperature) + ": "
						+ converter.getTemperatureCelsius(item)
						+ (char) 0x00B0 + "C\n");
			}
		}

		if (item.voltage != 0)
			buffer.append(getString(R.string.battery_voltage) + ": "
					+ converter.getVoltage(item) + "V\n");

		// Only AC and USB count as charging. Any other plugged value takes the not-charging branch
		// and shows the last charge instead.
		if (item.plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| item.plugged == BatteryManager.BATTERY_PLUGGED_USB) { /* Is charging */
			last_discharged = log.getLastDischarge();
			// 0 means no discharge has been logged, so the line is skipped. The same holds for
			// last_charged below.
			if (last_discharged != 0) {
				if (time_duration)
					buffer.append(getString(R.string.battery_last_discharge)
							+ ": "
							+ converter.formatTimeDifference(System
									.currentTimeMillis()
									- last_discharged) + "\n");
				else {
					buffer.append(getString(R.string.battery_last_discharge)
							+ ": "
							+ BatteryDataConverter.formatTime(last_discharged)
							+ "\n");
				}
			}
		} else { /* Is not charging */
			last_charged = log.getLastCharge();
			if (last_charged != 0) {
				if (time_duration) {
					buffer.append(getString(R.string.battery_last_charge)
							+ ": "
							+ converter.formatTimeDifference(System
									.currentTimeMillis()
									- last_charged) + "\n");
				} else {
					buffer.append(getString(R.string.battery_last_charge)
							+ ": "
							+ BatteryDataConverter.formatTime(last_charged)
							+ "\n");
				}
			}
		}

		long time_estimate = log.getTimeEstimation();
		// -1 means the log has no estimate, and the estimate line is left out.
		if (time_estimate != -1) {
			// The estimate is an absolute time in milliseconds, so subtracting now leaves the
			// remaining duration that is shown.
			time_estimate -= System.currentTimeMillis();
			buffer.append(getString(R.string.battery_time_estimate) + ": ");
			buffer.append(converter.formatTimeDifference(time_estimate));
		}

		/* Map battery level to the level of the battery drawable */
		int level = item.level * 70 + 1600;

		battery_info.setText(buffer.toString());
		battery_text.setText(String
				.valueOf(converter.getScaledLevel(item))
				+ "%");

		battery_text.setGravity(Gravity.CENTER_HORIZONTAL);
		// The subtext shows the same status text used in the info block, even when it is null.
		battery_subtext.setText(converter.getStatus(item));
		battery_subtext.setGravity(Gravity.CENTER_HORIZONTAL);
		// The level computed above maps item.level linearly: 0 gives 1600, 50 gives 5100 and 100
		// gives 8600, inside the 0 to 10000 range that Drawable levels use.
		battery_image.getDrawable().setLevel(level);
	}

	/** Create info dialogs */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.info_dialog, (ViewGroup) findViewById(R.id.layout_root));
		AlertDialog alert;
		TextView text_view;
		
		switch (id) {
		/* Create dialog with information about Smart Battery Monitor */
		case 1:
			((TextView) layout.findViewById(R.id.dialog_text)).setText(R.string.app_name);
		
			text_view = (TextView) layout.findViewById(R.id.dialog_info_text);
			text_view.setText(Html.fromHtml(getString(R.string.dialog_info_text)));
		
			text_view = (TextView) layout.findViewById(R.id.dialog_info_donate);
			text_view.setMovementMethod(LinkMovementMethod.getInstance());
			text_view.setText(Html.fromHtml(getString(R.string.dialog_info_donate), image_getter, null));
			break;
		/* Create a dialog with information about Lookout */
		case 2:
			((TextView) layout.findViewById(R.id.dialog_text)).setText(R.string.lookout_name);
		
			text_view = (TextView) layout.findViewById(R.id.dialog_info_text);
			text_view.setText(Html.fromHtml(getString(R.string.dialog_lookout_text)));
		
			text_view = (TextView) layout.findViewById(R.id.dialog_info_donate);
			text_view.setMovementMethod(LinkMovementMethod.getInstance());
			text_view.setText(Html.fromHtml(getString(R.string.dialog_lookout_download), image_getter, null));
			break;
		default:
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		alert = builder.create();
		return alert;
	}
	
	/** Show dialog with changelog */
	private void displayChangeLog()	{
		View view = LayoutInflater.from(this).inflate(R.layout.changelog_view, null);
		WebView web_view;

		web_view = ((WebView)view.findViewById(R.id.dialog_changelog));
		// The changelog text is loaded as HTML from a string resource into the WebView.
		web_view.loadData(getString(R.string.dialog_changelog), "text/html", "utf-8");

		new AlertDialog.Builder(this)
		.setTitle("Changelog")
		.setIcon(android.R.drawable.ic_menu_info_details)
		.setView(view)
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/** Check if app version has changed and display changelog */
	private void checkVersion() 	{
		PackageInfo packageInfo;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			int version_code = packageInfo.versionCode;

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			int changelog_version = settings.getInt(getString(R.string.key_changelog), 0);
			// The changelog is shown once per versionCode. A missing key reads as 0, so a first
			// install also shows it, and the new version is stored before the dialog opens.
			if (changelog_version < version_code) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(getString(R.string.key_changelog), version_code);
				editor.commit();
				displayChangeLog();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("Unable to get version code. Will not show changelog", e);
		}
	}
}
