/*
 * Shared singleton that paints a view tree with the background and text colour resources. The root
 * gets the background, then every TextView in the tree except buttons gets the text colour.
 */
package com.zalnovio.app.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnovio.app.R;

public final class LayoutApplier {

	private static final LayoutApplier sInstance = new LayoutApplier();

	public static LayoutApplier getInstance() {
		return sInstance;
	}

	public void applyColors(View root) {
		root.setBackgroundColor(root.getResources().getColor(R.color.background));
		applyTextColor(root, root.getResources().getColor(R.color.text));
	}

	private void applyTextColor(View view, int color) {
		// Buttons keep the theme's colours so that their text stays readable
		if (view instanceof TextView && !(view instanceof Button)) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyTextColor(group.getChildAt(i), color);
			}
		}
	}
}
