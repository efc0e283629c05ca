/*
 * Stand-in for the watch itself, a device that is not rebuilt: its connection, version code and
 * screen size; what it shows (the open dialogs and their widgets, toasts, vibrations); and what its
 * user does (tap, back, pause, turn). ScupDialog.update() writes its screen to the log.
 */
package com.samsung.android.sdk.cup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Watch {

	static volatile boolean sConnected = true;
	static volatile int sVersionCode = 4;
	static volatile int sWidth = 432;
	static volatile int sHeight = 128;
	static final List<ScupDevice> sDevices = new CopyOnWriteArrayList<ScupDevice>();
	static final List<ScupDialog> sDialogs = new CopyOnWriteArrayList<ScupDialog>();

	public static final List<String> toasts = new CopyOnWriteArrayList<String>();
	public static final AtomicInteger vibrations = new AtomicInteger();

	private Watch() {
	}

	/** Closes every dialog and brings the watch back as it came: connected, version 4, landscape. */
	public static void reset() {
		for (ScupDialog dialog : sDialogs) {
			dialog.finish();
		}
		sDevices.clear();
		sConnected = true;
		sVersionCode = 4;
		sWidth = 432;
		sHeight = 128;
		toasts.clear();
		vibrations.set(0);
	}

	public static void connect(boolean connected) {
		sConnected = connected;
		for (ScupDevice device : sDevices) {
			if (connected) {
				device.mListener.onConnect();
			} else {
				device.mListener.onDisconnect();
			}
		}
	}

	public static void setVersionCode(int versionCode) {
		sVersionCode = versionCode;
	}

	public static List<ScupDialog> dialogs() {
		return new ArrayList<ScupDialog>(sDialogs);
	}

	/** The dialog's shown widgets, in the order they were shown. */
	public static List<ScupWidget> widgets(ScupDialog dialog) {
		return new ArrayList<ScupWidget>(dialog.mWidgets);
	}

	public static void tap(ScupButton button) {
		if (button.getId() > 0 && button.mDialog.getId() > 0 && button.mClickListener != null) {
			button.mClickListener.onClick(button);
		}
	}

	public static void back(ScupDialog dialog) {
		if (dialog.mBackEnabled) {
			dialog.finish();
		}
	}

	public static void pause(ScupDialog dialog) {
		dialog.onPause();
	}

	/** Turns the screen a quarter: width and height swap. */
	public static void turn() {
		int width = sWidth;
		sWidth = sHeight;
		sHeight = width;
		for (ScupDialog dialog : sDialogs) {
			dialog.onScreenChanged(sWidth, sHeight, sWidth, sHeight);
		}
	}
}
