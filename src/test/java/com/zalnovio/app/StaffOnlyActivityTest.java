/*
 * Drives StaffOnlyActivity under Robolectric through loading, the shown page, retry after a failed
 * main load, closing, back navigation and file picking. start builds a fresh screen and replaces
 * the mController, mActivity and mWebView fields that the helpers read, so helpers such as
 * registerCamera come after it. Page events are fired by hand on the shadow's clients and on
 * jsInterface, in the order each test gives them.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffOnlyActivityTest {

	private static final String URL = "https://staff.example.com/";

	private ActivityController<StaffOnlyActivity> mController;
	private StaffOnlyActivity mActivity;
	private WebView mWebView;
	/**
	 * Set by the upload callback. It keeps the previous pick until the callback runs again, so a
	 * null after cancelling proves that null was delivered.
	 */
	private Uri mReceived;

	private void start(Intent intent) {
		// setup takes the activity from creation through resume and makes it visible, so on return
		// the views exist and the first load has been requested.
		mController = Robolectric.buildActivity(StaffOnlyActivity.class, intent).setup();
		mActivity = mController.get();
		mWebView = mActivity.findViewById(R.id.staff_web_view);
	}

	private void start() {
		start(new Intent().putExtra(StaffOnlyActivity.KEY_TARGET_URI, URL));
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return mActivity.findViewById(id).getVisibility();
	}

	@Test
	public void opensTheStaffPage() {
		start();

		assertEquals(URL, shadowOf(mWebView).getLastLoadedUrl());
		assertTrue(mWebView.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, visibility(R.id.staff_loading));
		assertEquals(View.INVISIBLE, visibility(R.id.staff_web_view));
		assertEquals("Loading…", text(mActivity.findViewById(R.id.staff_loading), R.id.loading_title));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
		// These two checks expect the same colour resources that LayoutApplier.applyColors sets:
		// background on the root and text on the loading title.
		assertEquals(mActivity.getColor(R.color.background), ((ColorDrawable) mActivity.findViewById(R.id.root).getBackground()).getColor());
		assertEquals(mActivity.getColor(R.color.text), ((TextView) mActivity.findViewById(R.id.loading_title)).getCurrentTextColor());

		shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, URL);
		assertEquals(View.VISIBLE, visibility(R.id.staff_web_view));
		assertEquals(View.INVISIBLE, visibility(R.id.staff_loading));

		// The lifecycle must reach destroy before the check, which expects the WebView to be
		// destroyed along with the screen.
		mController.pause().stop().destroy();
		assertTrue(shadowOf(mWebView).wasDestroyCalled());
	}

	@Test
	public void finishesWithoutAnAddress() {
		// A missing extra and an empty one both finish during setup. The second start replaces
		// mActivity, so each assertion checks its own screen.
		start(new Intent());
		assertTrue(mActivity.isFinishing());
		start(new Intent().putExtra(StaffOnlyActivity.KEY_TARGET_URI, ""));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void showsRetryWhenThePageFails() {
		start();
		// The main-page error arrives before onPageFinished, and the finish that follows must
		// leave retry showing rather than reveal the page.
		shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, WebViewClient.ERROR_HOST_LOOKUP, "failed", URL);
		shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, URL);

		assertEquals(View.VISIBLE, visibility(R.id.staff_retry));
		View retry = mActivity.findViewById(R.id.staff_retry);
		assertEquals("Network unavailable", text(retry, R.id.title));
		assertEquals(mActivity.getString(R.string.DialogCaptionNetworkUnavailableDescription), text(retry, R.id.description));
		assertEquals("Retry", text(retry, R.id.reload_btn));

		// Retry reloads the current page, counted once, and brings back the loading overlay.
		retry.findViewById(R.id.reload_btn).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.staff_loading));
		assertEquals(1, shadowOf(mWebView).getReloadInvocations());

		shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, URL);
		// An error for a different address, here URL plus logo.png, arrives after the page
		// finished and leaves the page visible.
		shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, WebViewClient.ERROR_HOST_LOOKUP, "failed", URL + "logo.png");
		assertEquals(View.VISIBLE, visibility(R.id.staff_web_view));

		// The first load fails before any page is committed, so the WebView has no address yet
		start();
		// Clearing the shadow's originalUrl makes the WebView report no address, and the error for
		// URL must still bring up retry.
		ReflectionHelpers.setField(shadowOf(mWebView), "originalUrl", null);
		shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, WebViewClient.ERROR_HOST_LOOKUP, "failed", URL);
		assertEquals(View.VISIBLE, visibility(R.id.staff_retry));
	}

	@Test
	public void closes() {
		for (int overlay : new int[] {R.id.staff_loading, R.id.staff_retry}) {
			start();
			View close = mActivity.findViewById(overlay).findViewById(R.id.close);
			// In the default left-to-right locale, each overlay's close control sits at the
			// parent's right edge.
			assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
			close.performClick();
			assertTrue(mActivity.isFinishing());
		}
		start();
		// A navigation to BROWSER_ACTIONS_CLOSE, offered through the String overload, also
		// finishes the screen.
		shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, StaffOnlyActivity.BROWSER_ACTIONS_CLOSE);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ar-ldrtl")
	public void putsCloseAtTheLeftForRightToLeft() {
		start();
		// findViewById returns the first close found in the tree. In the rules array, 0 means
		// unset and RelativeLayout.TRUE means set.
		int[] rules = ((RelativeLayout.LayoutParams) mActivity.findViewById(R.id.close).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
	}

	@Test
	public void goesBackInThePageElseLeaves() {
		start();
		shadowOf(mWebView).setCanGoBack(true);
		// onKeyDown is called directly. With history, it consumes the key, goes back once and
		// keeps the screen open.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
		assertFalse(mActivity.isFinishing());

		shadowOf(mWebView).setCanGoBack(false);
		// Without history, both down and up are dispatched, because the default back handling acts
		// on the up after a tracked down. goBack stays at one.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
		assertTrue(mActivity.isFinishing());
	}

	/** Stands in for the device's media scanner, which Android asks about the camera's file:// output. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return result;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private void registerCamera() {
		// Registers MediaScanner under the authority media, then makes ACTION_IMAGE_CAPTURE
		// resolve to a camera activity. mActivity must already exist.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** The chooser the screen started, once the type it asks for is checked. */
	private IntentForResult chooser(String type) {
		// getNextStartedActivityForResult removes the entry it returns, so successive calls see
		// successive picks. The outer intent is the chooser, and EXTRA_INTENT holds the content
		// request.
		IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, content.getType());
		return started;
	}

	private Uri cameraOutput(IntentForResult chooser) {
		Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// Camera offers ride in EXTRA_INITIAL_INTENTS. The first offer's EXTRA_OUTPUT is returned,
		// or null when the chooser offers none.
		return cameras == null ? null : ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	private void openFileChooser(Object... arguments) throws Exception {
		WebChromeClient client = shadowOf(mWebView).getWebChromeClient();
		// The argument count picks the overload: one gives (ValueCallback), two adds a String, and
		// three adds two Strings. At least one argument is required, or types[0] throws.
		Class<?>[] types = new Class<?>[arguments.length];
		Arrays.fill(types, String.class);
		types[0] = ValueCallback.class;
		Method method = client.getClass().getMethod("openFileChooser", types);
		// setAccessible lets reflection call a public method declared in a non-public class, such
		// as an anonymous client.
		method.setAccessible(true);
		method.invoke(client, arguments);
	}

	@Test
	public void uploadsAFile() throws Exception {
		start();
		registerCamera();
		ValueCallback<Uri> callback = uri -> mReceived = uri;

		openFileChooser(callback);
		IntentForResult started = chooser("image/*");
		Uri photo = cameraOutput(started);
		assertEquals("file", photo.getScheme());
		shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(photo, mReceived);

		Uri picked = Uri.parse("content://media/external/images/1");
		openFileChooser(callback, " ", "camera");
		shadowOf(mActivity).receiveResult(chooser("image/*").intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, mReceived);

		// A PDF request offers no camera, and cancelling sends null to the callback.
		openFileChooser(callback, "application/pdf");
		started = chooser("application/pdf");
		assertNull(cameraOutput(started));
		shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertNull(mReceived);
	}

	/** Builds the screen as Android 4.4 would, and picks through the page's jsInterface. */
	private IntentForResult startKitKat(String type) {
		// SDK_INT is KITKAT only while the screen is built. The finally sets it to
		// VANILLA_ICE_CREAM even when start throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try {
			start();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
		}
		registerCamera();
		ReflectionHelpers.callInstanceMethod(shadowOf(mWebView).getJavascriptInterface("jsInterface"), "fileChooser", ClassParameter.from(String.class, type));
		return chooser(type);
	}

	/** Waits for the page to be told, then reads the encoded file back as the page does. */
	private byte[] readKitKat() throws Exception {
		// Polls at most 100 times, 50 ms apart (about 5 seconds), running whatever was posted to
		// the main looper each time.
		for (int i = 0; i < 100 && !"javascript:kitkatImageSelected();".equals(shadowOf(mWebView).getLastLoadedUrl()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("javascript:kitkatImageSelected();", shadowOf(mWebView).getLastLoadedUrl());
		Object jsInterface = shadowOf(mWebView).getJavascriptInterface("jsInterface");
		StringBuilder encoded = new StringBuilder();
		// read hands out successive pieces of the encoded file, and null once all are taken.
		for (String piece; (piece = ReflectionHelpers.callInstanceMethod(jsInterface, "read")) != null; ) {
			// Every earlier piece must have been exactly 2048 characters. Before a third piece,
			// for example, the buffer must hold 4096, and only the last piece may be shorter.
			assertEquals(0, encoded.length() % 2048);
			assertTrue(piece.length() <= 2048);
			encoded.append(piece);
		}
		return Base64.decode(encoded.toString(), Base64.DEFAULT);
	}

	@Test
	public void encodesAPickedFileOnKitKat() throws Exception {
		IntentForResult started = startKitKat("image/*");
		byte[] content = new byte[5000];
		// A fixed seed gives the same 5000 bytes on each run. They encode to at least 6668 Base64
		// characters, so they arrive in at least four pieces.
		new Random(1).nextBytes(content);
		File file = new File(mActivity.getCacheDir(), "picked.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertArrayEquals(content, readKitKat());
	}

	@Test
	public void turnsACameraPhotoUprightOnKitKat() throws Exception {
		IntentForResult started = startKitKat("image/*");
		File photo = new File(cameraOutput(started).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		// In the EXIF standard, 6 means a quarter-turn clockwise, and the size checks below expect
		// the sides to be swapped.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();

		shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, null);
		BitmapFactory.Options options = new BitmapFactory.Options();
		byte[] png = readKitKat();
		Bitmap upright = BitmapFactory.decodeByteArray(png, 0, png.length, options);
		// The photo comes back re-encoded as PNG, with 40 by 20 turned to 20 by 40.
		assertEquals("image/png", options.outMimeType);
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
	}
}
