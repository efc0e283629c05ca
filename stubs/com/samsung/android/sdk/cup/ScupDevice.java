/*
 * Stand-in for the watch vendor's SDK, which no registry serves: the connected watch (see Watch),
 * its version code, and a listener that hears when it connects or disconnects.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;

public class ScupDevice {

	public interface ConnectionListener {
		void onReady();

		void onConnect();

		void onDisconnect();
	}

	final ConnectionListener mListener;

	public ScupDevice(Context context, ConnectionListener listener) {
		mListener = listener;
		Watch.sDevices.add(this);
		if (Watch.sConnected) {
			listener.onReady();
		}
	}

	public int getVersionCode() {
		return Watch.sVersionCode;
	}
}
