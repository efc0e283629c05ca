/*
 * Runs a background service behind a quick-settings panel. It reads and toggles Wi-Fi, the
 * hotspot, the ringer mode, mobile data and a camera-torch flashlight, and pushes each state to a
 * QuickSettingDialog. State reaches the dialog through broadcast receivers for Wi-Fi, ringer,
 * battery and hotspot changes, and through a timer that polls sync and mobile data. Each push only
 * happens when the dialog is non-null and its getId() is positive. Clients bind through MyBinder
 * to call the toggles, and the dialog's listener ends the service; onDestroy then releases the
 * timer, camera and receivers.
 */
package com.calrotor.gearfit.quicksetting;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cup.Scup;
import com.samsung.android.sdk.cup.ScupDevice;
import com.samsung.android.sdk.cup.ScupDevice.ConnectionListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class QuickSettingService extends Service {

	private static final String TAG = QuickSettingService.class.getSimpleName();

	/**
	 * Handed out by onBind so bound clients can reach this service instance.
	 */
	private final MyBinder mBinder = new MyBinder();
	private QuickSettingDialog mQuickSettingDialog;

	private WifiManager mWifiManager;
	private AudioManager mAudioManager;
	private Timer mTimer;
	private ConnectivityManager mConnectivityManager;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	/**
	 * Becomes true only after torch mode is applied, and false only after the camera has been
	 * released.
	 */
	private boolean mFlashLightOn = false;

	/**
	 * Last values pushed to the dialog by the poller. Both start false, so the first poll pushes
	 * only states that are on.
	 */
	private boolean mMobileDataEnabled, mCurrentSync;
	/**
	 * Last battery level sent to the dialog. It starts at 0, so a reading of 0 is never pushed.
	 */
	public int mBatteryLevel;

	private WifiAPManager mWifiAPManager;
	/**
	 * Compared against the EXTRA_WIFI_STATE value carried by the hotspot broadcast.
	 */
	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;

	/**
	 * Created in onCreate with a listener whose three callbacks do nothing.
	 */
	public ScupDevice mScupDevice;

	@Override
	public void onCreate() {
		Log.d(TAG, "Service onCreate()");
		
		// If initialization throws, the service stops and returns early, so no receivers, timer or
		// camera are set up.
		Scup scup = new Scup();
		try {
			scup.initialize(this);
		} catch (SsdkUnsupportedException e) {
			// Types 0, 2 and 3 each show their own toast; any other type stops the service without
			// a message.
			if (e.getType() == 0) {
				Toast.makeText(this, "Your device is not Samsung device.", Toast.LENGTH_LONG).show();
			}
			else if (e.getType() == 2) {
				Toast.makeText(this, "You should install Gear Fit Manager application first.", Toast.LENGTH_LONG).show();
			}
			else if (e.getType() == 3) {
				Toast.makeText(this, "The Gear Fit Manager need to be updated.", Toast.LENGTH_LONG).show();
			}
			stopSelf();
			return;
		}

		mScupDevice = new ScupDevice(this, new ConnectionListener(){

			@Override
			public void onReady() {

			}

			@Override
			public void onDisconnect() {
				
			}

			@Override
			public void onConnect() {
				
			}
			
		});
		
		// Finishes any earlier dialog whose getId() is positive before a new one replaces it.
		if (mQuickSettingDialog != null) {
			if (mQuickSettingDialog.getId() > 0)
				mQuickSettingDialog.finish();
			mQuickSettingDialog = null;
		}

		mQuickSettingDialog = new QuickSettingDialog(getApplicationContext(), this);
		// This listener is how the dialog stops the service.
		mQuickSettingDialog.setListener(mOnGearFitListener);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		mWifiAPManager = new WifiAPManager(getApplicationContext());

		// One receiver serves both the Wi-Fi and ringer actions. It reads both extras from every
		// intent and relies on their defaults to skip the switch that does not apply.
		registerReceiver(mStateChangedReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));

		registerReceiver(mStateChangedReceiver, new IntentFilter(
				AudioManager.RINGER_MODE_CHANGED_ACTION));

		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away.
		registerReceiver(mBatteryChangeReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// The hotspot action is given as a literal string, and the receiver matches the same
		// literal.
		registerReceiver(mWifiAPStateReceiver,
				new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));

		// Polls sync and mobile data state, which have no broadcasts
		mTimer = new Timer();
		// Runs on the Timer's own thread, first after 100 ms and then every 300 ms. Example: if
		// sync is on at start, the first tick sees true against false, flips mCurrentSync and
		// updates the sync button. Later ticks stay quiet until sync changes.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				if (mQuickSettingDialog != null)
					if (mQuickSettingDialog.getId() > 0) {
						if (ContentResolver.getMasterSyncAutomatically() != mCurrentSync) {
							mCurrentSync = !mCurrentSync;
							mQuickSettingDialog.setSyncButtonState(mCurrentSync);
						}
						
						if (getMobileDataEnabled() != mMobileDataEnabled) {
							mMobileDataEnabled = !mMobileDataEnabled;
							mQuickSettingDialog
									.setDataButtonState(mMobileDataEnabled);
						}
					}
			}
		}, 100, 300);

		// Supplies the preview surface for the camera. mCallback swaps the holder when the surface
		// is created or destroyed.
		mSurfaceView = new SurfaceView(getApplicationContext());
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mCallback);

		// The camera is opened eagerly. A failure is logged and leaves mCamera null, and
		// turnOnFlashlight tries to open it again.
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Camera FAIL!  " + e.toString());
		}

		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException exception) {
				Log.d(TAG, "Camera FAIL!  " + exception.toString());
				exception.printStackTrace();
			}
		}

		super.onCreate();
	}

	private final BroadcastReceiver mWifiAPStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {

				// A missing extra gives 0, which matches no case and is logged as Unknown.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				if (mQuickSettingDialog != null && mQuickSettingDialog.getId() > 0)
						switch (state) {
						case QuickSettingService.WIFI_AP_STATE_DISABLING: {
							Log.d(TAG, "Wifi AP State : Disabling");
							break;
						}
						// Only the final disabled and enabled states change the button; the
						// transitional states are just logged.
						case QuickSettingService.WIFI_AP_STATE_DISABLED: {
							Log.d(TAG, "Wifi AP State : Disabled");
							mQuickSettingDialog.setWifiAPButtonState(false);
							break;
						}
						case QuickSettingService.WIFI_AP_STATE_ENABLING: {
							Log.d(TAG, "Wifi AP State : Enabling");
							break;
						}
						case QuickSettingService.WIFI_AP_STATE_ENABLED: {
							Log.d(TAG, "Wifi AP State : Enabled");
							mQuickSettingDialog.setWifiAPButtonState(true);
							break;
						}
						default:
							Log.d(TAG, "Wifi AP State : Unknown");
							break;
						}
					else
						Log.d(TAG, "Wifi AP State : " + state);
			}
		}
	};

	private final BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mQuickSettingDialog != null)
				if (mQuickSettingDialog.getId() > 0) {
					// Only a changed level is forwarded. Two broadcasts that both report 57 cause
					// a single changeBatteryLevel call.
					int level = intent
							.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					if (mBatteryLevel != level) {
						mBatteryLevel = level;
						mQuickSettingDialog.changeBatteryLevel(mBatteryLevel);
					}
				}
		}
	};

	private final BroadcastReceiver mStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (mQuickSettingDialog != null)
				if (mQuickSettingDialog.getId() > 0) {
					// A Wi-Fi intent has no ringer extra, so the ringer mode comes out as -1 and
					// hits the default branch. A ringer intent yields WIFI_STATE_UNKNOWN, which
					// matches no Wi-Fi case. The enabling and disabling Wi-Fi states are also
					// ignored.
					int extraWifiState = intent.getIntExtra(
							WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_UNKNOWN);
					int extraSoundState = intent.getIntExtra(
							AudioManager.EXTRA_RINGER_MODE, -1);

					switch (extraSoundState) {
					case AudioManager.RINGER_MODE_SILENT:
						mQuickSettingDialog.setSoundButtonState(AudioManager.RINGER_MODE_SILENT);
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						mQuickSettingDialog.setSoundButtonState(AudioManager.RINGER_MODE_VIBRATE);
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						mQuickSettingDialog.setSoundButtonState(AudioManager.RINGER_MODE_NORMAL);
						break;
					default:
						break;
					}

					switch (extraWifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						mQuickSettingDialog.setWifiButtonState(false);
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						mQuickSettingDialog.setWifiButtonState(true);
						break;
					}
				}
		}
	};

	/**
	 * Cancels the timer first so polling cannot touch the dialog while the service is stopping.
	 */
	private final OnGearFitListener mOnGearFitListener = new OnGearFitListener() {

		@Override
		public void onDestroy() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			stopSelf();
		}
	};

	private final Callback mCallback = new Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mCamera.stopPreview();
			mSurfaceHolder = null;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Reattaches the camera preview to the newly created surface holder.
			mSurfaceHolder = holder;

			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

	/**
	 * Lets a bound client get the running service and call its toggle methods directly.
	 */
	public class MyBinder extends Binder {
		public QuickSettingService getService() {
			return QuickSettingService.this;
		}
	}

	public boolean isWifiAPEnable() {
		return mWifiAPManager.isApOn();
	}

	public void toggleWifiAP() {
		mWifiAPManager.toggleApState();
	}

	public void toggleFlashlight() {
		if (mFlashLightOn) {
			turnOffFlashlight();
		} else {
			turnOnFlashlight();
		}

		// The button shows mFlashLightOn after the attempt, so a failed switch-on leaves it
		// showing off.
		if (mQuickSettingDialog != null)
			if (mQuickSettingDialog.getId() > 0)
				mQuickSettingDialog.setLightButtonState(mFlashLightOn);
	}

	private void turnOnFlashlight() {
		// The camera is null here after turnOffFlashlight has released it, or after the open in
		// onCreate failed.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "Camera FAIL!  " + e.toString());
				if (mQuickSettingDialog != null)
					if (mQuickSettingDialog.getId() > 0)
						mQuickSettingDialog
								.displayToast("Can not use flashlight !");
			}
		}

		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			// A null flash mode means the camera reports no flash. Nothing changes and
			// mFlashLightOn stays false.
			if (params.getFlashMode() == null) {
				if (mQuickSettingDialog != null)
					if (mQuickSettingDialog.getId() > 0)
						mQuickSettingDialog
								.displayToast("Flashmode is not supported !");

				Log.d(TAG, "Flashmode is not supported !");
			} else {
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
				// The preview is started together with torch mode, and turnOffFlashlight stops it.
				mCamera.startPreview();

				mFlashLightOn = true;
			}
		}
	}

	private void turnOffFlashlight() {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			if (params.getFlashMode() == null) {
				Log.d(TAG, "Flashmode is not supported !");
			} else {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
				mCamera.stopPreview();
				// Releasing the camera frees it for other apps, and the next turn-on reopens it.
				mCamera.release();
				mCamera = null;

				mFlashLightOn = false;
			}
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void toggleWifi() {
		// Enabling Wi-Fi is refused while the hotspot is on; disabling is always allowed.
		if (!isWifiEnabled()) {
			if (isWifiAPEnable()) {
				mQuickSettingDialog.displayToast("Turn off Wi-Fi hotspot first !");
			} else {
				mWifiManager.setWifiEnabled(true);
			}
		} else {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void toggleRingerMode() {

		// Cycles normal to vibrate to silent and back to normal. Each branch reads the mode again,
		// and any other mode is left as it is.
		if (getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

			setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {

			setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	public int getRingerMode() {
		return mAudioManager.getRingerMode();
	}

	public void setRingerMode(int mode) {
		mAudioManager.setRingerMode(mode);
	}

	public void toggleData() {
		// Because the getter returns false on failure, a failed read leads to an attempt to enable
		// data.
		setMobileDataEnabled(!getMobileDataEnabled());
	}

	// Uses the hidden ConnectivityManager API via reflection
	public boolean getMobileDataEnabled() {
		// Stays false when the method is missing or the reflective call throws.
		boolean mobileDataEnabled = false;

		try {
			Class cmClass = mConnectivityManager.getClass();
			Method method = cmClass.getMethod("getMobileDataEnabled");
			mobileDataEnabled = (Boolean) method.invoke(mConnectivityManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mobileDataEnabled;
	}

	/**
	 * Failures are only printed; the poller then shows whatever state the device really has.
	 */
	private void setMobileDataEnabled(boolean enabled) {
		try {
			Class conmanClass = mConnectivityManager.getClass();
			Method method = conmanClass.getMethod("setMobileDataEnabled",
					boolean.class);
			method.invoke(mConnectivityManager, enabled);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented here and handed to the dialog, which calls onDestroy to shut the service down.
	 */
	public interface OnGearFitListener {
		void onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Unregisters only the Wi-Fi/ringer receiver. The battery and hotspot receivers stay
	 * registered.
	 */
	public void unRegisterReceiver() {
		unregisterReceiver(mStateChangedReceiver);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "Service onDestroy");
		
		
		// Repeated here because the service can be destroyed without the listener having run.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		// All three calls share one try, so if one throws IllegalArgumentException it is logged
		// and the calls after it are not made.
		try {
			if (mStateChangedReceiver != null)
				unregisterReceiver(mStateChangedReceiver);
			if (mBatteryChangeReceiver != null)
				unregisterReceiver(mBatteryChangeReceiver);
			if (mWifiAPStateReceiver != null)
				unregisterReceiver(mWifiAPStateReceiver);
		}
		catch (IllegalArgumentException e) {
			Log.d(TAG, "Can't unregister broadcast receiver.");
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
