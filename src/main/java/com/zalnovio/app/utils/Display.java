/*
 * Requests, for the given activity, the screen orientation stored in the integer resource
 * orientation.
 */
package com.zalnovio.app.utils;

import android.app.Activity;

import com.zalnovio.app.R;

public final class Display {

	public static void setActivityOrientation(Activity activity) {
		activity.setRequestedOrientation(activity.getResources().getInteger(R.integer.orientation));
	}
}
