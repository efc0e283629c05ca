/*
 * Stand-in for the watch vendor's SDK, which no registry serves: a screen on the stand-in watch
 * (Watch). On a connected watch it opens at once with a positive id, and onCreate() follows from
 * the main looper, after the subclass constructor has returned; else onCreateFailed() does.
 * Timers call in from their own threads.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScupDialog {

	static final String TAG = "Watch";
	private static int sLastId;

	final Context mContext;
	final List<ScupWidget> mWidgets = new CopyOnWriteArrayList<ScupWidget>();
	boolean mBackEnabled;
	private int mWidgetAlignment;
	private volatile int mId;

	public ScupDialog(Context context) {
		mContext = context;
		if (Watch.sConnected) {
			mId = ++sLastId;
			Watch.sDialogs.add(this);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mId > 0) {
					onCreate();
				} else {
					onCreateFailed("The watch is not connected.");
				}
			}
		});
	}

	protected void onCreate() {
	}

	protected void onCreateFailed(String message) {
		Log.i(TAG, "Dialog not created: " + message);
	}

	protected void onPause() {
	}

	protected void onScreenChanged(float newWidth, float newHeight, int widthPixel, int heightPixel) {
	}

	protected void onDestroy() {
	}

	public int getId() {
		return mId;
	}

	public int getScreenWidth() {
		return Watch.sWidth;
	}

	public int getScreenHeight() {
		return Watch.sHeight;
	}

	public void setBackEnabled(boolean enabled) {
		mBackEnabled = enabled;
	}

	public void setWidgetAlignment(int alignment) {
		mWidgetAlignment = alignment;
	}

	public void finish() {
		if (mId > 0) {
			Watch.sDialogs.remove(this);
			mId = -1;
			onDestroy();
		}
	}

	/** Shows the widgets' changes: here, the dialog is written to the log. */
	public void update() {
		Log.i(TAG, getClass().getSimpleName() + " #" + mId + " alignment " + mWidgetAlignment + ": "
				+ mWidgets);
	}

	public void showToast(String message, int duration) {
		Watch.toasts.add(message);
		Log.i(TAG, "Toast: " + message);
	}

	public void vibrate(int duration) {
		Watch.vibrations.incrementAndGet();
	}
}
