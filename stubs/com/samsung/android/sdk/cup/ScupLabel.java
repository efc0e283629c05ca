/*
 * Stand-in for the watch vendor's SDK, which no registry serves: a label on the stand-in watch.
 */
package com.samsung.android.sdk.cup;

public class ScupLabel extends ScupWidget {

	public ScupLabel(ScupDialog dialog) {
		super(dialog);
	}
}
