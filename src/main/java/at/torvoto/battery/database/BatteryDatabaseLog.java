package at.torvoto.battery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.BatteryManager;

import at.torvoto.battery.service.BatteryDataItem;

/**
 * Log of battery data items in a SQLite database.
 * 
 */
public class BatteryDatabaseLog extends SQLiteOpenHelper {

	/** Table with the battery data items */
	private static final String TABLE = "battery_log";

	/** Selection of items logged while charging (AC or USB) */
	private static final String CHARGING = "plugged IN (?, ?)";

	/** Values for CHARGING */
	private static final String[] CHARGING_ARGS = {
			String.valueOf(BatteryManager.BATTERY_PLUGGED_AC),
			String.valueOf(BatteryManager.BATTERY_PLUGGED_USB) };

	public BatteryDatabaseLog(Context context) {
		super(context, "battery_log.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (time INTEGER, level INTEGER, scale INTEGER,"
				+ " status INTEGER, health INTEGER, plugged INTEGER, voltage INTEGER,"
				+ " temperature INTEGER, technology TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
	}

	/** Add an item to the log */
	public void addItem(BatteryDataItem item) {
		ContentValues values = new ContentValues();
		values.put("time", item.time);
		values.put("level", item.level);
		values.put("scale", item.scale);
		values.put("status", item.status);
		values.put("health", item.health);
		values.put("plugged", item.plugged);
		values.put("voltage", item.voltage);
		values.put("temperature", item.temperature);
		values.put("technology", item.technology);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** Newest item first */
	private Cursor query(String selection, String[] args) {
		return getReadableDatabase().query(TABLE, null, selection, args, null, null, "time DESC");
	}

	/** Read the item at the cursor's position */
	private static BatteryDataItem read(Cursor cursor) {
		BatteryDataItem item = new BatteryDataItem();
		item.time = cursor.getLong(0);
		item.level = cursor.getInt(1);
		item.scale = cursor.getInt(2);
		item.status = cursor.getInt(3);
		item.health = cursor.getInt(4);
		item.plugged = cursor.getInt(5);
		item.voltage = cursor.getInt(6);
		item.temperature = cursor.getInt(7);
		item.technology = cursor.getString(8);
		return item;
	}

	/** Newest item, null if the log is empty */
	public BatteryDataItem getLastItem() {
		Cursor cursor = query(null, null);
		BatteryDataItem item = cursor.moveToFirst() ? read(cursor) : null;
		cursor.close();
		return item;
	}

	/** Time of the newest item of the selection, 0 if none */
	private long getLastTime(String selection) {
		Cursor cursor = query(selection, CHARGING_ARGS);
		long time = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return time;
	}

	/** Time of the newest item logged while charging, 0 if none */
	public long getLastCharge() {
		return getLastTime(CHARGING);
	}

	/** Time of the newest item logged while not charging, 0 if none */
	public long getLastDischarge() {
		return getLastTime("NOT " + CHARGING);
	}

	/**
	 * Extrapolate the items since the charging state last changed to the time
	 * the battery is empty (discharging) or full (charging).
	 * 
	 * @return time in ms, -1 if there is no estimate
	 */
	public long getTimeEstimation() {
		Cursor cursor = query(null, null);
		BatteryDataItem last = null, first = null;
		while (cursor.moveToNext()) {
			BatteryDataItem item = read(cursor);
			if (last != null && item.isCharging() != last.isCharging())
				break;
			first = item;
			if (last == null)
				last = item;
		}
		cursor.close();
		if (last == null || first.level == last.level)
			return -1;
		int target = last.isCharging() ? last.scale : 0;
		return last.time + (target - last.level) * (last.time - first.time)
				/ (last.level - first.level);
	}
}
