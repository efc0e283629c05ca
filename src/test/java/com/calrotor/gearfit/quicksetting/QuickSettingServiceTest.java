/*
 * Robolectric tests of the watch panel. Each installs KitKatConnectivityManager and
 * KitKatWifiManager as the app's connectivity and Wi-Fi services, so the service's mobile-data and
 * hotspot calls have a state to read and switch. start() creates QuickSettingService and drains
 * the main looper, so the panel's posted onCreate has run. The helpers read the newest dialog's
 * widgets by position, tap them through Watch, and deliver broadcasts followed by an idle looper.
 * Changes made off the main thread are awaited with waitFor, and tearDown resets Watch.
 */
package com.calrotor.gearfit.quicksetting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupWidget;
import com.samsung.android.sdk.cup.Watch;

import java.util.List;
import java.util.function.BooleanSupplier;

import kitkat.KitKatConnectivityManager;
import kitkat.KitKatWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs W1-W12: the watch panel, run through QuickSettingService as Android creates it. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingServiceTest {

	// The panel's widgets, in the order QuickSettingDialog shows them.
	private static final int WIFI = 0, RINGER = 1, DATA = 2, SYNC = 3, LIGHT = 4, HOTSPOT = 5, BATTERY = 6;

	private final Application app = RuntimeEnvironment.getApplication();
	private KitKatConnectivityManager connectivity;
	private KitKatWifiManager wifi;
	private AudioManager audio;
	private ServiceController<QuickSettingService> controller;

	@Before
	public void setUp() {
		ShadowBuild.setManufacturer("samsung");
		connectivity = new KitKatConnectivityManager(app);
		wifi = new KitKatWifiManager(app);
		shadowOf(app).setSystemService(Context.CONNECTIVITY_SERVICE, connectivity);
		shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() {
		Watch.reset();
	}

	private QuickSettingService start() {
		controller = Robolectric.buildService(QuickSettingService.class).create();
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * The newest open dialog; this throws IndexOutOfBoundsException when no dialog is open.
	 */
	private static ScupDialog panel() {
		List<ScupDialog> dialogs = Watch.dialogs();
		return dialogs.get(dialogs.size() - 1);
	}

	private static ScupWidget widget(int index) {
		return Watch.widgets(panel()).get(index);
	}

	private static String icon(int index) {
		return widget(index).getIcon();
	}

	/**
	 * Watch.tap does nothing unless the button, its dialog and a listener all exist, so a tap on
	 * an unshown button passes silently; a label index such as BATTERY fails the cast.
	 */
	private static void tap(int index) {
		Watch.tap((ScupButton) widget(index));
	}

	/**
	 * Idles the main looper so the receiver handles the broadcast before the next assertion reads
	 * an icon.
	 */
	private void send(String action, String extra, int value) {
		app.sendBroadcast(new Intent(action).putExtra(extra, value));
		shadowOf(getMainLooper()).idle();
	}

	/** Waits up to 3 s for what a timer thread does. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 150 tries of 20 ms make the 3 s; the final check makes a timeout fail the test.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void w1_sdkRefusalShowsToastAndStops() {
		// Any maker other than samsung makes Scup.initialize throw; the toast the test expects is
		// the service's own text, not the exception's message.
		ShadowBuild.setManufacturer("LGE");
		QuickSettingService service = start();

		assertEquals("Your device is not Samsung device.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(Watch.dialogs().isEmpty());
		controller.destroy();
	}

	@Test
	public void w2_panelOpensWithCurrentState() {
		wifi.setWifiEnabled(false);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		connectivity.setMobileDataEnabled(true);
		ContentResolver.setMasterSyncAutomatically(true);
		// The hotspot is switched on the manager directly, so the panel must read it at start
		// without any broadcast.
		wifi.setWifiApEnabled(null, true);
		// Sticky, so the battery receiver registered at start gets level 57 at once, and 57 maps
		// to the 64 icon.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57));
		start();

		assertEquals("wt_icon_wifi_off", icon(WIFI));
		assertEquals("wt_icon_silent_mode_on_on", icon(RINGER));
		assertEquals("wt_icon_data_connection_on", icon(DATA));
		assertEquals("wt_icon_sync_on", icon(SYNC));
		assertEquals("wt_icon_flashlight_off", icon(LIGHT));
		assertEquals("wt_icon_wifihotspot_on", icon(HOTSPOT));
		assertEquals("57%", widget(BATTERY).getText());
		assertEquals("wt_list_battery_64", icon(BATTERY));
	}

	@Test
	public void w3_wifiButtonTogglesWifi() {
		start();

		// Wi-Fi starts on, so the first tap turns it off; the icon changes only once the state
		// broadcast arrives.
		tap(WIFI);
		assertFalse(wifi.isWifiEnabled());
		send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		assertEquals("wt_icon_wifi_off", icon(WIFI));

		// With the hotspot on, a tap must leave Wi-Fi off and show a toast on the watch instead.
		wifi.setWifiApEnabled(null, true);
		tap(WIFI);
		assertFalse(wifi.isWifiEnabled());
		assertEquals("Turn off Wi-Fi hotspot first !", Watch.toasts.get(0));

		wifi.setWifiApEnabled(null, false);
		tap(WIFI);
		assertTrue(wifi.isWifiEnabled());
		send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		assertEquals("wt_icon_wifi_on", icon(WIFI));
	}

	@Test
	public void w4_ringerButtonCyclesNormalVibrateSilent() {
		start();
		// Starting from normal, taps cycle through vibrate, silent and normal; the icon follows
		// only the RINGER_MODE_CHANGED broadcast.
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		String[] icons = { "wt_icon_silent_mode_on_on", "wt_icon_silent_on", "wt_icon_silent_off" };

		for (int i = 0; i < modes.length; i++) {
			tap(RINGER);
			assertEquals(modes[i], audio.getRingerMode());
			send(AudioManager.RINGER_MODE_CHANGED_ACTION, AudioManager.EXTRA_RINGER_MODE, modes[i]);
			assertEquals(icons[i], icon(RINGER));
		}
	}

	@Test
	public void w5_dataButtonTogglesMobileData() throws InterruptedException {
		start();

		// No broadcast is sent for mobile data, so the icon can only change through the service's
		// own polling, hence waitFor.
		tap(DATA);
		assertTrue(connectivity.getMobileDataEnabled());
		waitFor(() -> "wt_icon_data_connection_on".equals(icon(DATA)));

		tap(DATA);
		assertFalse(connectivity.getMobileDataEnabled());
		waitFor(() -> "wt_icon_data_connection_off".equals(icon(DATA)));
	}

	@Test
	public void w6_syncButtonTogglesMasterSync() throws InterruptedException {
		start();

		tap(SYNC);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		waitFor(() -> "wt_icon_sync_on".equals(icon(SYNC)));
	}

	@Test
	public void w7_flashlightButtonSwitchesTorch() {
		start();

		tap(LIGHT);
		assertEquals("wt_icon_flashlight_on", icon(LIGHT));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());

		tap(LIGHT);
		assertEquals("wt_icon_flashlight_off", icon(LIGHT));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());

		// The camera was released; the next switch-on opens it again.
		tap(LIGHT);
		assertEquals("wt_icon_flashlight_on", icon(LIGHT));
	}

	@Test
	public void w7_flashlightWithoutFlashToasts() {
		// Strips the flash mode and its supported values from camera 0 before start, so the torch
		// switch finds no flash mode and must show a toast and keep the off icon.
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		params.remove("flash-mode");
		params.remove("flash-mode-values");
		camera.setParameters(params);
		camera.release();
		start();

		tap(LIGHT);
		assertEquals("Flashmode is not supported !", Watch.toasts.get(0));
		assertEquals("wt_icon_flashlight_off", icon(LIGHT));
	}

	/** A phone whose camera can't be opened. */
	@Implements(Camera.class)
	public static class ShadowMissingCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowMissingCamera.class)
	public void w7_flashlightWithoutCameraToasts() {
		start();

		tap(LIGHT);
		assertEquals("Can not use flashlight !", Watch.toasts.get(0));
		assertEquals("wt_icon_flashlight_off", icon(LIGHT));
	}

	@Test
	public void w8_hotspotButtonTogglesHotspot() {
		start();

		// Turning the hotspot on must also turn Wi-Fi off; the icon follows the
		// WIFI_AP_STATE_CHANGED broadcast carrying the service's own state constants.
		tap(HOTSPOT);
		assertTrue(wifi.isWifiApEnabled());
		assertFalse(wifi.isWifiEnabled());
		send("android.net.wifi.WIFI_AP_STATE_CHANGED", WifiManager.EXTRA_WIFI_STATE, QuickSettingService.WIFI_AP_STATE_ENABLED);
		assertEquals("wt_icon_wifihotspot_on", icon(HOTSPOT));

		tap(HOTSPOT);
		assertFalse(wifi.isWifiApEnabled());
		send("android.net.wifi.WIFI_AP_STATE_CHANGED", WifiManager.EXTRA_WIFI_STATE, QuickSettingService.WIFI_AP_STATE_DISABLED);
		assertEquals("wt_icon_wifihotspot_off", icon(HOTSPOT));
	}

	@Test
	public void w9_batteryLabelFollowsLevel() {
		start();
		// Levels on both sides of the icon steps: 4 and 5 fall on either side of one step, 34 and
		// 35 on either side of another, and 95 and up, including the out-of-range 120, show the
		// full icon. The text always echoes the raw level.
		int[] levels = { 4, 5, 34, 35, 95, 100, 120 };
		String[] icons = { "wt_list_battery_4", "wt_list_battery_10", "wt_list_battery_34", "wt_list_battery_49",
				"wt_list_battery_100", "wt_list_battery_100", "wt_list_battery_100" };

		for (int i = 0; i < levels.length; i++) {
			send(Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_LEVEL, levels[i]);
			assertEquals(levels[i] + "%", widget(BATTERY).getText());
			assertEquals(icons[i], icon(BATTERY));
		}
	}

	@Test
	public void w10_turningLaysPanelOut() {
		// Set before start. At 432x128 the widgets get width 25; after a turn they get height 25,
		// and only at version 3 does the battery label also gain a bottom margin of 60.
		Watch.setVersionCode(3);
		start();
		assertEquals(25, widget(WIFI).getWidth());
		assertEquals(-1, widget(WIFI).getHeight());
		assertArrayEquals(new float[4], widget(BATTERY).getMargin(), 0);

		Watch.turn();
		assertEquals(-1, widget(WIFI).getWidth());
		assertEquals(25, widget(BATTERY).getHeight());
		assertArrayEquals(new float[] { 0, 0, 0, 60 }, widget(BATTERY).getMargin(), 0);

		// The reset closes the first panel and restores version 4 and landscape, so the second
		// start lays the panel out the version-4 way.
		Watch.reset();
		start();
		Watch.turn();
		assertEquals(25, widget(BATTERY).getHeight());
		assertArrayEquals(new float[4], widget(BATTERY).getMargin(), 0);
	}

	@Test
	public void w11_backOnWatchStopsService() {
		QuickSettingService service = start();
		tap(LIGHT);
		// The light tap made the service open a camera, which is read here to check that destroy
		// releases it.
		Camera camera = ReflectionHelpers.getField(service, "mCamera");

		// Back closes the panel only because it enabled back on its dialog; closing it must stop
		// the service.
		Watch.back(panel());
		assertTrue(Watch.dialogs().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();

		assertNull(ReflectionHelpers.getField(service, "mTimer"));
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")));
	}

	@Test
	public void w12_boundClientStopsWifiAndRingerUpdates() {
		QuickSettingService service = start();

		assertSame(service, ((QuickSettingService.MyBinder) service.onBind(new Intent())).getService());
		// After unRegisterReceiver, Wi-Fi and ringer broadcasts no longer reach the panel, so both
		// icons keep their start values.
		service.unRegisterReceiver();
		send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		send(AudioManager.RINGER_MODE_CHANGED_ACTION, AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT);
		assertEquals("wt_icon_wifi_on", icon(WIFI));
		assertEquals("wt_icon_silent_off", icon(RINGER));
	}
}
