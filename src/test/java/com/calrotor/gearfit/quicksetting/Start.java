/*
 * Sets up the phone before anything runs: the log goes to standard output, the maker is samsung,
 * the KitKat managers replace the connectivity and Wi-Fi services, and a sticky broadcast gives a
 * battery level of 80. Only then are MainActivity and the service it asked for built, and the
 * looper is drained every 300 ms for about 3 s. Watch.reset finally closes the dialogs.
 */
package com.calrotor.gearfit.quicksetting;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Button;

import com.samsung.android.sdk.cup.Watch;

import kitkat.KitKatConnectivityManager;
import kitkat.KitKatWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app (mvn -B test -Pstart, not a test): Robolectric, the Android host, launches
 * MainActivity as Android would and starts the service it asks for, on a Samsung phone with the
 * stand-ins from stubs/ and the watch connected. It prints the phone screen and, through the log, the
 * watch's, and lets the panel's poll run for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException {
		// Set first, so that every Log line, including the screen dumps from ScupDialog.update,
		// reaches the console.
		ShadowLog.stream = System.out;
		ShadowBuild.setManufacturer("samsung");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setSystemService(Context.CONNECTIVITY_SERVICE, new KitKatConnectivityManager(app));
		shadowOf(app).setSystemService(Context.WIFI_SERVICE, new KitKatWifiManager(app));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Button find = (Button) activity.getFragmentManager().findFragmentById(R.id.fragment).getView();
		System.out.println("Phone screen: " + activity.getTitle() + ", button [" + find.getText() + "]");
		// Robolectric records the activity's startService without running it, so the service is
		// built from that recorded intent.
		Robolectric.buildService(QuickSettingService.class, shadowOf(activity).getNextStartedService())
				.create();
		for (int i = 0; i < 10; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(300);
		}
		Watch.reset();
	}
}
