package at.torvoto.battery.service;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * One battery reading.
 * 
 */
public class BatteryDataItem {

	/** Time of the reading in ms */
	public long time;

	public int level;

	public int scale;

	/** BatteryManager.BATTERY_STATUS_* */
	public int status;

	/** BatteryManager.BATTERY_HEALTH_* */
	public int health;

	/** BatteryManager.BATTERY_PLUGGED_* */
	public int plugged;

	/** Voltage in mV, 0 for no reading */
	public int voltage;

	/** Temperature in tenths of degrees Celsius, 1000 for no reading */
	public int temperature;

	public String technology;

	/** Fill the fields from an ACTION_BATTERY_CHANGED intent */
	public void fromBroadcast(Intent intent) {
		time = System.currentTimeMillis();
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 1000);
		technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	}

	/** Charging means plugged to AC or USB */
	public boolean isCharging() {
		return plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}

	@Override
	public String toString() {
		return time + ": level " + level + "/" + scale + ", status " + status
				+ ", health " + health + ", plugged " + plugged + ", "
				+ voltage + "mV, " + temperature / 10.0 + "C, " + technology;
	}
}
