/*
 * Stand-in for the watch vendor's SDK, which no registry serves: the refusal that Scup.initialize
 * throws, with its type (0: not the vendor's phone).
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

	private final int mType;

	public SsdkUnsupportedException(String message, int type) {
		super(message);
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
