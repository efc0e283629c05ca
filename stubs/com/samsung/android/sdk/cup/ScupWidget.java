/*
 * Stand-in for the watch vendor's SDK, which no registry serves: what ScupButton and ScupLabel share,
 * a widget of a dialog on the stand-in watch. The getters are what the watch shows.
 */
package com.samsung.android.sdk.cup;

import java.util.Arrays;

public class ScupWidget {

	private static int sLastId;

	final ScupDialog mDialog;
	private volatile int mId;
	private volatile String mIcon;
	private volatile String mText;
	private volatile int mIconPosition;
	private volatile int mWidth;
	private volatile int mHeight;
	private volatile float[] mMargin = new float[4];
	private volatile int mBackgroundColor;

	ScupWidget(ScupDialog dialog) {
		mDialog = dialog;
	}

	public int getId() {
		return mId;
	}

	public void show() {
		if (mId <= 0 && mDialog.getId() > 0) {
			mId = ++sLastId;
			mDialog.mWidgets.add(this);
		}
	}

	/** Throws Resources.NotFoundException for an id that the app does not hold. */
	public void setIcon(int resId) {
		mIcon = mDialog.mContext.getResources().getResourceEntryName(resId);
	}

	public void setText(String text) {
		mText = text;
	}

	public void setIconPosition(int position) {
		mIconPosition = position;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setMargin(float left, float top, float right, float bottom) {
		mMargin = new float[] { left, top, right, bottom };
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	/** The icon's resource entry name. */
	public String getIcon() {
		return mIcon;
	}

	public String getText() {
		return mText;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public float[] getMargin() {
		return mMargin.clone();
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	@Override
	public String toString() {
		return "[" + mIcon + (mText == null ? "" : " \"" + mText + "\" icon at " + mIconPosition) + " "
				+ mWidth + "x" + mHeight + " margin " + Arrays.toString(mMargin) + " background #"
				+ Integer.toHexString(mBackgroundColor) + "]";
	}
}
