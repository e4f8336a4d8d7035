package at.torvoto.battery.service;

import android.content.res.Resources;
import android.os.BatteryManager;

import at.torvoto.battery.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Turns battery data items into the text that is shown.
 * 
 */
public class BatteryDataConverter {

	/** Resources for the words, in the current locale */
	private Resources res;

	public BatteryDataConverter(Resources res) {
		this.res = res;
	}

	/** Level in percent of the scale */
	public int getScaledLevel(BatteryDataItem item) {
		return item.level * 100 / item.scale;
	}

	/** Word for the status, null if unknown */
	public String getStatus(BatteryDataItem item) {
		switch (item.status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return res.getString(R.string.status_charging);
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			return res.getString(R.string.status_discharging);
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return res.getString(R.string.status_not_charging);
		case BatteryManager.BATTERY_STATUS_FULL:
			return res.getString(R.string.status_full);
		}
		return null;
	}

	/** Word for the health, null if unknown */
	public String getHealth(BatteryDataItem item) {
		switch (item.health) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			return res.getString(R.string.health_good);
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			return res.getString(R.string.health_overheat);
		case BatteryManager.BATTERY_HEALTH_DEAD:
			return res.getString(R.string.health_dead);
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			return res.getString(R.string.health_over_voltage);
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			return res.getString(R.string.health_failure);
		case BatteryManager.BATTERY_HEALTH_COLD:
			return res.getString(R.string.health_cold);
		}
		return null;
	}

	public double getTemperatureCelsius(BatteryDataItem item) {
		return item.temperature / 10.0;
	}

	/** Degrees Fahrenheit with one decimal */
	public double getTemperatureFahrenheit(BatteryDataItem item) {
		return Math.round(item.temperature * 1.8 + 320) / 10.0;
	}

	/** Voltage in V */
	public double getVoltage(BatteryDataItem item) {
		return item.voltage / 1000.0;
	}

	/** Format a duration such as "1d 2h 5m" */
	public String formatTimeDifference(long ms) {
		long minutes = ms / 60000;
		String text = minutes % 60 + res.getString(R.string.time_minutes);
		if (minutes >= 60)
			text = minutes / 60 % 24 + res.getString(R.string.time_hours) + " " + text;
		if (minutes >= 1440)
			text = minutes / 1440 + res.getString(R.string.time_days) + " " + text;
		return text;
	}

	/** Format the date and time of a moment */
	public static String formatTime(long ms) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(ms));
	}
}
