/*
 * Phone side of the app: creating the activity shows its layout and starts QuickSettingService,
 * and the fragment's single button starts a FindGearFitDialog on the watch. The button stays
 * disabled while that dialog runs. The dialog reports back through OnStopClickListener: onStop
 * finishes it, onCreatedFail shows a not-connected toast, and both enable the button again.
 */
package com.calrotor.gearfit.quicksetting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The service opens the quick-setting panel on the watch.
		startService(new Intent(this, QuickSettingService.class));
	}

	/**
	 * The phone screen: its button opens FindGearFitDialog on the watch, and is enabled again when
	 * the user stops it or the watch is not connected.
	 */
	public static class PlaceholderFragment extends Fragment {

		private Button mFindButton;
		private FindGearFitDialog mFindGearFitDialog;

		public interface OnStopClickListener {
			void onStop();

			void onCreatedFail();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The inflated layout is the button itself, so it also serves as the fragment's root
			// view; tests reach it through getView().
			mFindButton = (Button) inflater.inflate(R.layout.fragment_main, container, false);
			mFindButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled before the dialog is built, so the button takes no second tap while
					// one find dialog is running.
					mFindButton.setEnabled(false);
					mFindGearFitDialog = new FindGearFitDialog(getActivity());
					mFindGearFitDialog.setOnClickListener(mOnStopClickListener);
				}
			});
			return mFindButton;
		}

		private final OnStopClickListener mOnStopClickListener = new OnStopClickListener() {

			@Override
			public void onStop() {
				// mFindGearFitDialog was set by the click that created this dialog, so onStop only
				// works after a click.
				mFindGearFitDialog.finish();
				mFindButton.setEnabled(true);
			}

			@Override
			public void onCreatedFail() {
				Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
				mFindButton.setEnabled(true);
			}
		};
	}
}
