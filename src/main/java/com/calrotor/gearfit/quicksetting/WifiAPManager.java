/*
 * Holds the system WifiManager and calls its hotspot methods by name. isApOn reads the state, and
 * toggleApState asks for the opposite of whatever isApOn returns. A failed lookup or call is
 * printed and swallowed, so callers never get an error.
 */
package com.calrotor.gearfit.quicksetting;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Reads and switches the Wi-Fi hotspot through the hidden WifiManager API via reflection. Its state
 * changes arrive as the "android.net.wifi.WIFI_AP_STATE_CHANGED" broadcast.
 */
public class WifiAPManager {

	private final WifiManager mWifiManager;

	public WifiAPManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isApOn() {
		// Stays false when the method is missing or throws, so a failure reads as "hotspot off".
		boolean apOn = false;

		try {
			Class wmClass = mWifiManager.getClass();
			Method method = wmClass.getMethod("isWifiApEnabled");
			apOn = (Boolean) method.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apOn;
	}

	/**
	 * The hotspot and Wi-Fi can't run together, so Wi-Fi is turned off before the hotspot is turned
	 * on. Failures are only printed.
	 */
	public void toggleApState() {
		// If isApOn failed and reported false, this asks to turn the hotspot on.
		boolean enabled = !isApOn();

		if (enabled && mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}

		try {
			Class wmClass = mWifiManager.getClass();
			Method method = wmClass.getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			method.invoke(mWifiManager, null, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
