/*
 * Builds a panel of six toggle buttons and a battery label, each drawn from the current state that
 * QuickSettingService reports in onCreate. The sync button is the exception: it reads the system
 * master-sync flag. The wifi, ringer, data, flashlight and hotspot clicks go to one shared
 * listener, which calls the matching toggle on the service. The sync click flips the system
 * setting directly. The public set*State methods and changeBatteryLevel each redraw one widget
 * from a given state and call update(). They do nothing until onCreate has created that widget.
 * The widget sizes are recomputed on creation and whenever the screen changes, and onDestroy
 * notifies the optional listener.
 */
package com.calrotor.gearfit.quicksetting;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

public class QuickSettingDialog extends ScupDialog {
	
	/**
	 * Supplies the initial states and receives every toggle. Its mBatteryLevel and mScupDevice
	 * fields are also read directly.
	 */
	private final QuickSettingService mService;
	
	private ScupButton mWifiButton;
	private ScupButton mRingerButton;
	private ScupButton mDataButton;
	private ScupButton mSyncButton;
	private ScupButton mLightButton;
	private ScupButton mWifiAPButton;
	
	private ScupLabel mBatteryLabel;
	
	private int mWidgetWidth;
	private int mWidgetHeight;
	
	/**
	 * Set on a flashlight click and cleared only by setLightButtonState, so repeated taps in
	 * between send a single toggle to the service.
	 */
	private boolean isLightTurning = false;
	
	private QuickSettingService.OnGearFitListener mGearFitListener;
	
	public QuickSettingDialog(Context context, 
			QuickSettingService service) {
		super(context);
		mService = service;
	}

	@Override
	protected void onCreate() {
		super.onCreate(); 
		
        setBackEnabled(true);
        setWidgetAlignment(3);
        
        mWifiButton = new ScupButton(this);
        if (mService.isWifiEnabled()) {
            mWifiButton.setIcon(R.drawable.wt_icon_wifi_on);
        } else {
        	mWifiButton.setIcon(R.drawable.wt_icon_wifi_off);
        }
        mWifiButton.show();
        mWifiButton.setClickListener(mOnClickListener);

        mRingerButton = new ScupButton(this);
        setSoundButtonState(mService.getRingerMode());
        mRingerButton.show();
        mRingerButton.setClickListener(mOnClickListener);

        mDataButton = new ScupButton(this);
        setDataButtonState(mService.getMobileDataEnabled());
        mDataButton.show();
        mDataButton.setClickListener(mOnClickListener);

        mSyncButton = new ScupButton(this);
        // Unlike the other buttons, the sync state comes from the device-wide master auto-sync
        // flag rather than the service.
        if (ContentResolver.getMasterSyncAutomatically()) {
        	mSyncButton.setIcon(R.drawable.wt_icon_sync_on);
        } else {
        	mSyncButton.setIcon(R.drawable.wt_icon_sync_off);
        }
        mSyncButton.show();
        mSyncButton.setClickListener(new ScupButton.ClickListener() {
			
			@Override
			public void onClick(ScupButton button) {
				// Inverts the global master auto-sync setting on each click.
				if (ContentResolver.getMasterSyncAutomatically()) {
					ContentResolver.setMasterSyncAutomatically(false);
				} else {
					ContentResolver.setMasterSyncAutomatically(true);
				}
				update();
			}
		});
        
        mLightButton = new ScupButton(this);
        // The flashlight always starts with the off icon; its state is not queried here.
        mLightButton.setIcon(R.drawable.wt_icon_flashlight_off);
        mLightButton.show();
        mLightButton.setClickListener(mOnClickListener);
        
        mWifiAPButton = new ScupButton(this);
        setWifiAPButtonState(mService.isWifiAPEnable());
        mWifiAPButton.show();
        mWifiAPButton.setClickListener(mOnClickListener);

        mBatteryLabel = new ScupLabel(this);
        mBatteryLabel.setIconPosition(3);
        // This full-battery icon is only a starting value; changeBatteryLevel at the end of
        // onCreate replaces it with the icon for the real level.
        mBatteryLabel.setIcon(R.drawable.wt_list_battery_100);
        mBatteryLabel.setText("" + mService.mBatteryLevel + "%");
        mBatteryLabel.show();
        
        // Must run after every widget exists, because updateLayout sets the size of all seven
        // widgets without null checks.
        updateLayout(getScreenWidth(), getScreenHeight());
        changeBatteryLevel(mService.mBatteryLevel);
	}
	
	@Override
	protected void onScreenChanged(float newWidth, float newHeight, int widthPixel, int heightPixel) {
		// The sizes are updated before the change is passed on to the superclass.
		updateLayout(newWidth, newHeight);
		super.onScreenChanged(newWidth, newHeight, widthPixel, heightPixel);
	}
	
	// Landscape lays the widgets out in columns, portrait in rows
	private void updateLayout(float width, float height) {
		// A strictly wider screen counts as landscape; equal width and height take the portrait
		// branch.
		if (width > height) {
            mWidgetWidth = 25;
            mWidgetHeight = -1;
            mBatteryLabel.setMargin(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            mWidgetWidth = -1;
            mWidgetHeight = 25;

            // The bottom margin is added only for device version codes below 4. The landscape
            // branch resets it to zero.
            if (mService.mScupDevice.getVersionCode() < 4) {
                mBatteryLabel.setMargin(0.0f, 0.0f, 0.0f, 60.0f);
            }
        }
        mWifiButton.setWidth(mWidgetWidth);
        mWifiButton.setHeight(mWidgetHeight);
        mRingerButton.setWidth(mWidgetWidth);
        mRingerButton.setHeight(mWidgetHeight);
        mDataButton.setWidth(mWidgetWidth);
        mDataButton.setHeight(mWidgetHeight);
        mSyncButton.setWidth(mWidgetWidth);
        mSyncButton.setHeight(mWidgetHeight);
        mLightButton.setWidth(mWidgetWidth);
        mLightButton.setHeight(mWidgetHeight);
        mWifiAPButton.setWidth(mWidgetWidth);
        mWifiAPButton.setHeight(mWidgetHeight);
        mBatteryLabel.setWidth(mWidgetWidth);
        mBatteryLabel.setHeight(mWidgetHeight);
	}
	
	/**
	 * Picks the icon for the bucket that contains the level: 0–4, 5–10, 11–20, 21–34, 35–49,
	 * 50–64, 65–79, 80–94 and 95–100. For example, 37 falls in 35–49 and gets the _49 icon. Any
	 * value outside 0–100 only logs and keeps the previous icon. Does nothing before onCreate has
	 * created the label.
	 */
	public void changeBatteryLevel(int level) {
        if (mBatteryLabel != null) {
        	
        	switch (level) {
        		case 0:
        		case 1:
        		case 2:
        		case 3:
        		case 4:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_4);
        			break;
        		case 5:
        		case 6:
        		case 7:
        		case 8:
        		case 9:
        		case 10:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_10);
        			break;
        		case 11:
        		case 12:
        		case 13:
        		case 14:
        		case 15:
        		case 16:
        		case 17:
        		case 18:
        		case 19:
        		case 20:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_20);
        			break;
        		case 21:
        		case 22:
        		case 23:
        		case 24:
        		case 25:
        		case 26:
        		case 27:
        		case 28:
        		case 29:
        		case 30:
        		case 31:
        		case 32:
        		case 33:
        		case 34:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_34);
        			break;
        		case 35:
        		case 36:
        		case 37:
        		case 38:
        		case 39:
        		case 40:
        		case 41:
        		case 42:
        		case 43:
        		case 44:
        		case 45:
        		case 46:
        		case 47:
        		case 48:
        		case 49:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_49);
        			break;
        		case 50:
        		case 51:
        		case 52:
        		case 53:
        		case 54:
        		case 55:
        		case 56:
        		case 57:
        		case 58:
        		case 59:
        		case 60:
        		case 61:
        		case 62:
        		case 63:
        		case 64:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_64);
        			break;
        		case 65:
        		case 66:
        		case 67:
        		case 68:
        		case 69:
        		case 70:
        		case 71:
        		case 72:
        		case 73:
        		case 74:
        		case 75:
        		case 76:
        		case 77:
        		case 78:
        		case 79:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_79);
        			break;
        		case 80:
        		case 81:
        		case 82:
        		case 83:
        		case 84:
        		case 85:
        		case 86:
        		case 87:
        		case 88:
        		case 89:
        		case 90:
        		case 91:
        		case 92:
        		case 93:
        		case 94:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_94);
        			break;
        		case 95:
        		case 96:
        		case 97:
        		case 98:
        		case 99:
        		case 100:
        			mBatteryLabel.setIcon(R.drawable.wt_list_battery_100);
        			break;
        		default:
        			Log.d("QuickSettingDialog", "Battery level is out of scope (0-100)! Level = " + level);
        			break;
        	}
        	// The raw level is shown even when it is out of range, so -1 would display as "-1%".
        	mBatteryLabel.setText("" + level + "%");
        	update();
        }
	}
	
	public void setSoundButtonState(int state) {
        if (mRingerButton != null) {
            // A ringer value other than these three leaves the icon unchanged, but update() still
            // runs.
            if (state == AudioManager.RINGER_MODE_NORMAL) {
                mRingerButton.setIcon(R.drawable.wt_icon_silent_off);
            } else if (state == AudioManager.RINGER_MODE_VIBRATE) {
            	mRingerButton.setIcon(R.drawable.wt_icon_silent_mode_on_on);
            } else if (state == AudioManager.RINGER_MODE_SILENT) {
            	mRingerButton.setIcon(R.drawable.wt_icon_silent_on);
            }
            update();
        }
	}
	
	public void setWifiButtonState(boolean enabled) {
        if (mWifiButton != null) {
            if (!enabled) {
            	mWifiButton.setIcon(R.drawable.wt_icon_wifi_off);
            } else {
            	mWifiButton.setIcon(R.drawable.wt_icon_wifi_on);
            }
            update();
        }
	}
	
	public void setSyncButtonState(boolean enabled) {
        if (mSyncButton != null) {
            if (enabled) {
            	mSyncButton.setIcon(R.drawable.wt_icon_sync_on);
            } else {
            	mSyncButton.setIcon(R.drawable.wt_icon_sync_off);
            }
            update();
        }
	}
	
	public void setDataButtonState(boolean enabled) {
        if (mDataButton != null) {
            if (enabled) {
            	mDataButton.setIcon(R.drawable.wt_icon_data_connection_on);
            } else {
            	mDataButton.setIcon(R.drawable.wt_icon_data_connection_off);
            }
            update();
        }
	}
	
	public void setWifiAPButtonState(boolean enabled) {
        if (mWifiAPButton != null) {
            if (enabled) {
            	mWifiAPButton.setIcon(R.drawable.wt_icon_wifihotspot_on);
            } else {
            	mWifiAPButton.setIcon(R.drawable.wt_icon_wifihotspot_off);
            }
            update();
        }
	}
	
	public void setLightButtonState(boolean enabled) {
        if (mLightButton != null) {
            if (enabled) {
            	mLightButton.setIcon(R.drawable.wt_icon_flashlight_on);
            } else {
            	mLightButton.setIcon(R.drawable.wt_icon_flashlight_off);
            }
            update();
            // Re-enables flashlight clicks once the new state is drawn. This happens only if the
            // button exists.
            isLightTurning = false;
        }
	}
	
	/**
	 * A field initializer runs before the constructor body, so this listener already exists when
	 * onCreate attaches it to the buttons.
	 */
	private final ScupButton.ClickListener mOnClickListener = new ScupButton.ClickListener() {
		
        @Override
        public void onClick(ScupButton widget) {
            // Dispatches by widget identity. The sync button has its own listener and never
            // reaches here.
            if (widget == mWifiButton) {
                mService.toggleWifi();
            } else if (widget == mRingerButton) {
            	mService.toggleRingerMode();
            } else if (widget == mDataButton) {
            	mService.toggleData();
			} else if (widget == mLightButton) {
				// Clicks are ignored while a flashlight toggle is still waiting for
				// setLightButtonState.
				if(!isLightTurning) {
					isLightTurning = true;
					mService.toggleFlashlight();
				}
			} else if (widget == mWifiAPButton) {
				mService.toggleWifiAP();
			}
        }
    };
    
    public void displayToast(String msg) {
    	showToast(msg, 0);
    }
    
    @Override
    protected void onDestroy() {
    	// The superclass teardown runs first; the listener is told afterwards.
    	super.onDestroy();
    	if(mGearFitListener != null) mGearFitListener.onDestroy();
    }
    
    public void setListener(QuickSettingService.OnGearFitListener listener) {
    	mGearFitListener = listener;
    }

}
