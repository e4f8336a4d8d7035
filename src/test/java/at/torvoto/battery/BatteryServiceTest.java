/*
 * Robolectric tests that drive BatteryService with made-up battery broadcasts. They check what
 * gets logged, the notification text and icon, vibration only at full or empty transitions while
 * the settings are on, and that the boot broadcast starts the service. Each test creates its own
 * service, whose receiver catches the broadcasts that send delivers.
 */
package at.torvoto.battery;

import static at.torvoto.battery.SmartBatteryMonitorTest.battery;
import static at.torvoto.battery.SmartBatteryMonitorTest.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import at.torvoto.battery.database.BatteryDatabaseLog;
import at.torvoto.battery.service.BatteryService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

	private Application app = RuntimeEnvironment.getApplication();

	private BatteryService service = Robolectric.buildService(BatteryService.class).create().get();

	@Test
	public void logsAndNotifies() {
		// Status 2 with plugged 1 means charging on AC, so the text is "55% Charging".
		send(battery(55, 2, 1));
		assertEquals(55, new BatteryDatabaseLog(app).getLastItem().level);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("55% Charging", shadowOf(notification).getContentText());
		// The default theme's icon is the battery drawable from ThemeProvider.
		assertEquals(R.drawable.battery, notification.getSmallIcon().getResId());
		service.enableNotification(false);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void vibratesOnceWhenFullAndOnceWhenEmpty() {
		ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
		/* level, status, plugged, vibrates; both settings on from the fourth step */
		int[][] steps = { { 5, 3, 0, 0 }, { 100, 5, 1, 0 }, { 5, 3, 0, 0 }, { 100, 5, 1, 1 },
				{ 100, 5, 1, 0 }, { 5, 3, 0, 1 }, { 4, 3, 0, 0 } };
		// Steps 0 to 2 change state with both settings off, so they never vibrate. Step 3 is full
		// after being empty, step 4 stays full, step 5 is 5 % unplugged after being full, and step
		// 6 at 4 % is already empty, so it does not vibrate.
		for (int i = 0; i < steps.length; i++) {
			service.enableVibrationFull(i >= 3);
			service.enableVibrationEmpty(i >= 3);
			send(battery(steps[i][0], steps[i][1], steps[i][2]));
			assertEquals("step " + i, steps[i][3] == 1, vibrator.isVibrating());
			// Moves time past the 500 ms vibration, so isVibrating is false again before the next
			// step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void bootStartsService() {
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
