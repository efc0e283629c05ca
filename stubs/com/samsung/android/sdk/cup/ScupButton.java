/*
 * Stand-in for the watch vendor's SDK, which no registry serves: a button on the stand-in watch;
 * Watch.tap() clicks it.
 */
package com.samsung.android.sdk.cup;

public class ScupButton extends ScupWidget {

	public interface ClickListener {
		void onClick(ScupButton button);
	}

	ClickListener mClickListener;

	public ScupButton(ScupDialog dialog) {
		super(dialog);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}
}
