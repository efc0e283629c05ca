/*
 * Shows a dialog with one stop button that a timer blinks between red and white, with a vibration
 * on each tick, every 300 ms. The listener gets onStop when the button is clicked or the dialog
 * pauses, and onCreatedFail if creation fails. Every exit path cancels the timer. finish() also
 * waits until any tick that is already running has completed before it tears the dialog down.
 */
package com.calrotor.gearfit.quicksetting;

import android.content.Context;
import android.graphics.Color;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;

import java.util.Timer;
import java.util.TimerTask;

public class FindGearFitDialog extends ScupDialog {
	
	private Timer mTimer;
	private ScupButton mStopButton;
	private boolean mIsRed = true;
	private MainActivity.PlaceholderFragment.OnStopClickListener mListener;
	/**
	 * Starts true so that finish() does not wait when no tick has run yet.
	 */
	private volatile boolean mIsFinish = true;
	
	public FindGearFitDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setBackEnabled(false);
		setWidgetAlignment(3);
		
        mStopButton = new ScupButton(this);
        mStopButton.setWidth(-1);
        mStopButton.setHeight(-1);
        mStopButton.setMargin(0, 3, 0, 0);
        mStopButton.setIcon(R.drawable.find_btn_stop_red);
        mStopButton.show();
        mStopButton.setClickListener(new ScupButton.ClickListener() {
			
			@Override
			public void onClick(ScupButton button) {
				// Cancelling first means no further blink or vibration follows the stop.
				cancelTimer();
				if(mListener != null) mListener.onStop();
			}
		});
       
        // Blink the stop button and vibrate every 300 ms
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				// Cleared while a tick runs and set again when it ends. finish() waits on this flag.
				mIsFinish  = false;
				// A tick only touches widgets once the button and the dialog both report positive
				// ids; otherwise it just sets the flag back.
				if (mStopButton != null && mStopButton.getId() > 0 && getId() > 0) {
					vibrate(5);
					if(mIsRed) {
						mStopButton.setBackgroundColor(Color.RED);
						mStopButton.setIcon(R.drawable.find_btn_stop_white);
					} else {
						mStopButton.setBackgroundColor(Color.WHITE);
						mStopButton.setIcon(R.drawable.find_btn_stop_red);
					}
					update();
					// Flipped after drawing. The first tick shows a red background with the white
					// icon, the second a white background with the red icon, and so on.
					mIsRed = !mIsRed;
				}
				mIsFinish = true;
			}
		}, 0, 300);
        
	}
	
	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	protected void onCreateFailed(String message) {
		cancelTimer();
		if (mListener != null) mListener.onCreatedFail();
		super.onCreateFailed(message);
	}
	
	public void setOnClickListener(MainActivity.PlaceholderFragment.OnStopClickListener listener) {
		mListener = listener;
	}
	
	@Override
	protected void onPause() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Pausing reports onStop, as the click does.
		if(mListener != null) mListener.onStop();
		super.onPause();
	}
	
	@Override
	public void finish() {
		if(mTimer != null) {
			// Cancelling first prevents new ticks from starting, so the wait below covers at most
			// the tick already in progress.
			mTimer.cancel();
			mTimer = null;
		}
		while(!mIsFinish) {}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
	
}
