/*
 * Starts the battery service on every broadcast it receives; the intent's action is never checked,
 * so any broadcast routed here starts it.
 */
package at.torvoto.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.torvoto.battery.service.BatteryService;

/**
 * Automatically starts Battery Service after system start.
 * 
 */
public class Autostart extends BroadcastReceiver {
	
	/** Tag for logging */
	static final String TAG = "Autostart";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	Intent service_intent = new Intent(context, BatteryService.class);
        // If the service already runs, Android sends it another start request instead of creating
        // a second instance.
        context.startService(service_intent);
    }
}
