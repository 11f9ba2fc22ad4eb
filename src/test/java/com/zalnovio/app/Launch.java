/*
 * Builds StaffOnlyActivity once for manual inspection and asserts nothing, so a run passes
 * whenever setup, drawing and the file write succeed.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts StaffOnlyActivity as the app does, with -Dtarget_uri=address, prints which view shows and
 * the address the WebView loaded, and saves the screen to target/staff_only.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// With no target_uri property, getProperty gives null, so the extra is null, as in a start
		// without an address.
		Intent intent = new Intent().putExtra(StaffOnlyActivity.KEY_TARGET_URI, System.getProperty("target_uri"));
		StaffOnlyActivity activity = Robolectric.buildActivity(StaffOnlyActivity.class, intent).setup().get();

		WebView webView = activity.findViewById(R.id.staff_web_view);
		// Loading is checked before retry, and web is reported only when neither overlay is
		// VISIBLE.
		String shown = activity.findViewById(R.id.staff_loading).getVisibility() == View.VISIBLE ? "loading"
				: activity.findViewById(R.id.staff_retry).getVisibility() == View.VISIBLE ? "retry" : "web";
		System.out.println("Shows: " + shown + " view; loaded: " + shadowOf(webView).getLastLoadedUrl());

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and target must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/staff_only.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
