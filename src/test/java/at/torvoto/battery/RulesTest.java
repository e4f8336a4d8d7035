/*
 * Checks the arithmetic of BatteryDataConverter and the queries and time estimate of
 * BatteryDatabaseLog on items built by hand with fixed times.
 */
package at.torvoto.battery;

import static at.torvoto.battery.SmartBatteryMonitorTest.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.torvoto.battery.database.BatteryDatabaseLog;
import at.torvoto.battery.service.BatteryDataConverter;
import at.torvoto.battery.service.BatteryDataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private BatteryDataItem item(long time, int level, int plugged) {
		BatteryDataItem item = new BatteryDataItem();
		// Status 0 is unknown. The time is set afterwards so that log order and estimates do not
		// depend on the clock.
		item.fromBroadcast(battery(level, 0, plugged));
		item.time = time;
		return item;
	}

	@Test
	public void converter() {
		BatteryDataConverter converter = new BatteryDataConverter(RuntimeEnvironment.getApplication().getResources());
		BatteryDataItem item = item(0, 150, 0);
		item.scale = 200;
		item.health = 99;
		item.temperature = -53;
		// 150 * 100 / 200 = 75.
		assertEquals(75, converter.getScaledLevel(item));
		assertNull(converter.getStatus(item));
		assertNull(converter.getHealth(item));
		// -53 * 1.8 + 320 = 224.6, which rounds to 225 and becomes 22.5 after dividing by 10.
		assertEquals(22.5, converter.getTemperatureFahrenheit(item), 0);
		assertEquals("1d 2h 5m", converter.formatTimeDifference((26 * 60 + 5) * 60000L));
		assertEquals("2h 5m", converter.formatTimeDifference((2 * 60 + 5) * 60000L));
		// 5 minutes plus 59999 ms truncates to 5 minutes, and under 60 minutes no hours part is
		// shown.
		assertEquals("5m", converter.formatTimeDifference(5 * 60000L + 59999));
	}

	@Test
	public void log() {
		BatteryDatabaseLog log = new BatteryDatabaseLog(RuntimeEnvironment.getApplication());
		assertNull(log.getLastItem());
		assertEquals(0, log.getLastCharge());
		assertEquals(-1, log.getTimeEstimation());

		/* Discharging: 80% at 1000 s, 70% at 2000 s, so empty at 9000 s */
		log.addItem(item(500000, 90, 2));
		log.addItem(item(1000000, 80, 0));
		// Only the 80 % item lies after the charging item, so the first and newest items have
		// equal levels and there is no estimate.
		assertEquals(-1, log.getTimeEstimation());
		log.addItem(item(2000000, 70, 0));
		assertEquals(70, log.getLastItem().level);
		// Plugged 2 is USB, which counts as charging.
		assertEquals(500000, log.getLastCharge());
		assertEquals(2000000, log.getLastDischarge());
		// 2000000 + (0 - 70) * 1000000 / (70 - 80) = 9000000.
		assertEquals(9000000, log.getTimeEstimation());

		/* Charging (AC): only items since plugging count, 20% in 1000 s, so full at 4500 s */
		log.addItem(item(3000000, 70, 1));
		// Plugging in starts a new run with a single item, so there is no estimate yet.
		assertEquals(-1, log.getTimeEstimation());
		log.addItem(item(4000000, 90, 1));
		// 4000000 + (100 - 90) * 1000000 / (90 - 70) = 4500000.
		assertEquals(4500000, log.getTimeEstimation());
		assertEquals(4000000, log.getLastCharge());
	}
}
