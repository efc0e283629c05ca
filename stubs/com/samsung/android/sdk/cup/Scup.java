/*
 * Stand-in for the watch vendor's SDK, which no registry serves: initialize() accepts only the
 * vendor's phones (Build.MANUFACTURER) and refuses others with type 0.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scup {

	public void initialize(Context context) throws SsdkUnsupportedException {
		if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not a Samsung device", 0);
		}
	}
}
