/*
 * Stand-in for the WifiManager of the phones that the app was written for (Android 4.x), whose
 * hidden isWifiApEnabled() and setWifiApEnabled(WifiConfiguration, boolean) read and switched the
 * Wi-Fi hotspot; Robolectric's Android lacks the setter. It keeps the hotspot state; Wi-Fi itself
 * stays Robolectric's. The tests and the start hand it in as Android's WIFI_SERVICE.
 */
package kitkat;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

public class KitKatWifiManager extends WifiManager {

	private volatile boolean mWifiApEnabled;

	public KitKatWifiManager(Context context) {
		super(context, new IWifiManager.Default(), Looper.getMainLooper());
	}

	@Override
	public boolean isWifiApEnabled() {
		return mWifiApEnabled;
	}

	/**
	 * Ignores wifiConfig and sends no WIFI_AP_STATE_CHANGED, which Android 4.x broadcast on
	 * hotspot changes.
	 */
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		mWifiApEnabled = enabled;
		return true;
	}
}
