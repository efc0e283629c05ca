/*
 * Stand-in for the ConnectivityManager of the phones that the app was written for (Android 4.x),
 * whose hidden getMobileDataEnabled() and setMobileDataEnabled(boolean) read and switched mobile
 * data; Robolectric's Android lacks the setter. It keeps the state. The tests and the start hand it
 * in as Android's CONNECTIVITY_SERVICE.
 */
package kitkat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;

public class KitKatConnectivityManager extends ConnectivityManager {

	private volatile boolean mMobileDataEnabled;

	public KitKatConnectivityManager(Context context) {
		super(context, new IConnectivityManager.Default());
	}

	@Override
	public boolean getMobileDataEnabled() {
		return mMobileDataEnabled;
	}

	/**
	 * Only stores the flag; Android 4.x switched the data connection and checked a permission.
	 */
	public void setMobileDataEnabled(boolean enabled) {
		mMobileDataEnabled = enabled;
	}
}
