package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaffOnlyActivityTest {

	private static final String URL = "https://staff.example.com/";

	private StaffOnlyActivity start(String uri) {
		Intent intent = new Intent().putExtra(StaffOnlyActivity.KEY_TARGET_URI, uri);
		return Robolectric.buildActivity(StaffOnlyActivity.class, intent).setup().get();
	}

	@Test
	public void opensTheStaffPage() {
		StaffOnlyActivity activity = start(URL);
		WebView webView = activity.findViewById(R.id.staff_web_view);

		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.staff_loading).getVisibility());
		assertEquals("Loading…", ((TextView) activity.findViewById(R.id.loading_title)).getText().toString());
	}
}
