/*
 * Answers whether the context's current configuration lays views out right to left, reading it
 * afresh on every call.
 */
package com.zalnovio.app.data;

import android.content.Context;
import android.view.View;

public class AppData implements IAppData {

	private final Context mContext;

	public AppData(Context context) {
		mContext = context;
	}

	@Override
	public boolean isRtl() {
		return mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
