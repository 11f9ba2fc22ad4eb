/*
 * Loads one web address, passed in the launching intent, into a WebView and shows a loading view,
 * a retry view or the page, depending on how the load goes. The page can close the activity by
 * navigating to a special close address, and either close button also closes it. Back steps
 * through the page's history before the default key handling runs. File inputs open a chooser that
 * also offers camera apps for images. The result goes back through the WebView's upload callback,
 * or on API 19 through a JavaScript bridge that Base64-encodes the image off the main thread and
 * lets the page read it in chunks. The camera target fields, the pending callback and the bridge
 * object are shared by pickFile, onActivityResult and the encoding task.
 */
package com.zalnovio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.utils.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StaffOnlyActivity extends Activity {
	
	/**
	 * Values accepted by setState; each one selects which of the three views is visible.
	 */
	private static final int STATE_LOADING = 0;

	private static final int STATE_RETRY = 1;

	private static final int STATE_WEB = 2;

	private static final String TAG = "StaffOnlyActivity";

	/**
	 * Intent extra holding the address to load; onCreate calls finish when it is missing or empty.
	 */
	public static final String KEY_TARGET_URI = "target_uri";

	/**
	 * Address the page can navigate to in order to close the activity; it is matched ignoring case
	 * and is never loaded.
	 */
	public static final String BROWSER_ACTIONS_CLOSE = "browser://actions/close";

	private View mViewLoading;
	private View mViewRetry;
	private WebView mViewWeb;
	
	//For the file picker
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Absolute path of the file the camera is asked to write; pickFile sets it and the encoding
	 * task reads its EXIF data.
	 */
	private String mCameraOutputFileName = null;
	/**
	 * Compared with the picked Uri to tell a camera capture from other picked content.
	 */
	private Uri mCameraOutputFileUri;
	private static final String MIME_TYPE_IMAGE = "image/*";
	
	/**
	 * Lets onActivityResult ignore results that belong to other requests.
	 */
	private static final int PICK_FILE_REQUEST_CODE = 4521;
	/**
	 * Created only on API 19, where it is also exposed to the page; elsewhere it stays null, which
	 * disables the Base64 hand-off in onActivityResult.
	 */
	private ImagePickerKitKat mKitKatInterface;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String targetUri = null;

		Intent intent = getIntent();
		if (intent != null) {
			targetUri = intent.getStringExtra(KEY_TARGET_URI);
		}

		if (TextUtils.isEmpty(targetUri)) {
			finish();
		}

		Display.setActivityOrientation(this);

		setContentView(R.layout.activity_staff_only);

		mViewLoading = findViewById(R.id.staff_loading);
		mViewRetry = findViewById(R.id.staff_retry);
		mViewWeb = (WebView) findViewById(R.id.staff_web_view);


		// The loading and retry views each carry their own close button, so both are wired up and
		// moved for right-to-left layouts.
		configureCloseButton(mViewLoading);
        
        // Translate view
        ILocalization localization = Injector.getInstance().inject(ILocalization.class);
		// Keys in braces are looked up through the injected localization service; a missing
		// TextView is skipped.
		findAndTranslateText(localization, mViewLoading, R.id.loading_title, "{$IndicatorLoading}");

		configureCloseButton(mViewRetry);
        
        // Translate view
		findAndTranslateText(localization, mViewRetry, R.id.title, "{$DialogCaptionNetworkUnavailable}");
		findAndTranslateText(localization, mViewRetry, R.id.description, "{$DialogCaptionNetworkUnavailableDescription}");
		findAndTranslateText(localization, mViewRetry, R.id.reload_btn, "{$ButtonRetry}");

		View retryBtn = mViewRetry.findViewById(R.id.reload_btn);
		if (retryBtn != null) {
			// Retry shows the loading view and reloads; the WebViewClient callbacks then switch to
			// the page or back to retry.
			retryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setState(STATE_LOADING);
					mViewWeb.reload();
				}
			});
		}

		mViewWeb.setWebViewClient(new WebViewClient() {
			// Set when the document itself fails and cleared at the end of every onPageFinished,
			// so an error holds back the page for that one load only.
			boolean isError = false;

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// To distinguish between main page errors rather than resources (no url yet: the first page failed)
				if (view.getUrl() == null || view.getUrl().equalsIgnoreCase(failingUrl)) {
					// Example: page at address A, failing image at address B; getUrl() returns A,
					// which differs from B, so the view stays as it is.
					setState(STATE_RETRY);
					isError = true;
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// onPageFinished also fires after a failed load, so the flag keeps the retry view
				// from being replaced by the error page.
				if (!isError) {
					setState(STATE_WEB);
				}
				isError = false;
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;

				// Returning true consumes the close address so the WebView never loads it; any
				// other URL gets the default WebViewClient behaviour.
				if (url != null && url.equalsIgnoreCase(BROWSER_ACTIONS_CLOSE)) {
					close();
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
		// The three openFileChooser overloads differ only in their extra arguments; each stores
		// the callback in mUploadMessage and ends in pickFile, and the capture hint is dropped.
		mViewWeb.setWebChromeClient(new WebChromeClient() {

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				pickFile(acceptType);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					openFileChooser(uploadMsg, acceptType);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				//Since the mime-type wasn't sent we should pick the image since we are requesting an image
				openFileChooser(uploadMsg, null);
			}
		});

		// JavaScript is needed for the jsInterface bridge and for the kitkatImageSelected call
		// made after encoding.
		WebSettings settings = mViewWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);

		// With the wide viewport, overview mode zooms out so that a page wider than the screen
		// fits it when first shown.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// Only onPageFinished without an error reveals the WebView.
		setState(STATE_LOADING);
		LayoutApplier.getInstance().applyColors(findViewById(R.id.root));

        // Sync the cookies
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);  
		// createInstance must run here before onResume and onPause call getInstance; the startSync
		// here pairs with stopSync in onPause.
		cookieSyncManager.startSync();
		cookieSyncManager.sync(); 
		
		// The bridge is added only on API 19; on other levels file inputs rely on the
		// openFileChooser callbacks.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			mKitKatInterface = new ImagePickerKitKat();
			mViewWeb.addJavascriptInterface(mKitKatInterface, "jsInterface");
		}

		Utils.Log.i(TAG, "Loading staff entrance url: " + targetUri);
		mViewWeb.loadUrl(targetUri);
	}

	private static void findAndTranslateText(ILocalization localization, View parent, int subViewId, String translationKey) {
		TextView textView = (TextView) parent.findViewById(subViewId);
		if (textView != null) {
			textView.setText(localization.getTranslatedString(translationKey, null, null));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only when the page has no earlier entry does the default Back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && mViewWeb.canGoBack()) {
			mViewWeb.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void pickFile(String contentType) {
		//If there is no content type specified then default to images
		if (Utils.Strings.isBlankString(contentType)) {
			contentType = MIME_TYPE_IMAGE;
		}
						
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.setType(contentType);
				
		Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Select Source");
						
		if (MIME_TYPE_IMAGE.equalsIgnoreCase(contentType)) {
				//In this situation we should capture photos. 
	              File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
	              root.mkdirs();
	              // A millisecond timestamp gives each capture its own name, for example
	              // img_1234.png; the new path and Uri replace those of any earlier capture.
	              String fname = "img_" + System.currentTimeMillis() + ".png";
	              File sdImageMainDirectory = new File(root, fname);
	              // Both fields are read after the picker returns: the Uri selects the camera
	              // branch and the path feeds ExifInterface.
	              mCameraOutputFileName = sdImageMainDirectory.getAbsolutePath();
	              mCameraOutputFileUri = Uri.fromFile(sdImageMainDirectory);

	              // Camera.
	              List<Intent> cameraIntents = new ArrayList<Intent>();
	              Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	              // One explicit intent is built for each camera activity found, and each carries
	              // EXTRA_OUTPUT so the photo is written to the planned file.
	              List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
	              for (ResolveInfo res : listCam) {
                      String packageName = res.activityInfo.packageName;
                      Intent intent = new Intent(captureIntent);
                      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                      intent.setPackage(packageName);
                      intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraOutputFileUri);
                      cameraIntents.add(intent);
	              }

	              // Add the camera options.
	              chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		}
						
		// The result arrives in onActivityResult under PICK_FILE_REQUEST_CODE.
		startActivityForResult(chooserIntent, PICK_FILE_REQUEST_CODE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (PICK_FILE_REQUEST_CODE == requestCode) {
			Uri imageUri = null;
			if (Activity.RESULT_OK == resultCode) {

				boolean isCamera = false;

				// A camera that writes to EXTRA_OUTPUT may return no intent at all, so a null
				// intent or the capture action counts as a photo in the planned file; any other
				// result supplies its Uri through getData.
				if (intent == null) {
					isCamera = true;
				} else {
					String action = intent.getAction();
					if (action != null) {
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				if (isCamera) {
					imageUri = mCameraOutputFileUri;
				} else {
					imageUri = intent.getData();
				}
			} else {
				// On cancel or failure, null goes to the upload callback and the bridge gets
				// nothing.
				imageUri = null;
			}
			// Upload through the web chooser callback if present, otherwise hand the image to the KitKat interface.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(imageUri);
				// Cleared after one delivery so that a later result cannot reach a callback that
				// was already answered.
				mUploadMessage = null;
			} else  {
				// Starts the background encoding; the page is told through onPostExecute when it
				// is done.
				if (imageUri != null && mKitKatInterface != null) {
					mKitKatInterface.analyzeImage(imageUri);
				}
			}
		}
	}

	/**
	 * Attaches close() to the container's close button and rebuilds its layout params. The button
	 * sits at the left edge in right-to-left mode and at the right edge otherwise, and keeps its
	 * other rules and margins.
	 */
	private void configureCloseButton(View container) {
		if (container != null) {
			View close = container.findViewById(R.id.close);
			if (close != null) {
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						close();
					}
				});

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close.getLayoutParams();
				int[] rules = params.getRules();

				RelativeLayout.LayoutParams closeParams;

				// isRtl on the injected IAppData decides which side the button goes to.
				IAppData appData = Injector.getInstance().inject(IAppData.class);
				if (appData.isRtl()) {
					closeParams = copyAllRulesBut(rules, RelativeLayout.ALIGN_PARENT_RIGHT);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					closeParams = copyAllRulesBut(rules, RelativeLayout.ALIGN_PARENT_LEFT);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				}

				// Fresh params start with no margins, so the original four are copied across.
				closeParams.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
				close.setLayoutParams(closeParams);
			}
		}
	}

	/**
	 * Copies every set rule except one into new wrap-content params, so the original width and
	 * height are not kept. Example: rules holding ALIGN_PARENT_LEFT and CENTER_VERTICAL, with
	 * ALIGN_PARENT_LEFT excluded, give params with CENTER_VERTICAL alone, and the caller then adds
	 * ALIGN_PARENT_RIGHT.
	 */
	private RelativeLayout.LayoutParams copyAllRulesBut(int[] rules, int excludedVerb) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The rules array is indexed by verb and holds the anchor (0 when unset)
		for (int verb = 0; verb < rules.length; verb++) {
			if (verb != excludedVerb && rules[verb] != 0) {
				params.addRule(verb, rules[verb]);
			}
		}

		return params;
	}

	private void close() {
		finish();
	}

	/**
	 * Each known state leaves exactly one view visible. INVISIBLE keeps each view's space in the
	 * layout, and an unknown value changes nothing.
	 */
	private void setState(int state) {
		Utils.Log.i(TAG, "setState: " + state);
		switch (state) {
		case STATE_LOADING:

			mViewLoading.setVisibility(View.VISIBLE);
			mViewRetry.setVisibility(View.INVISIBLE);
			mViewWeb.setVisibility(View.INVISIBLE);

			break;

		case STATE_RETRY:
			mViewLoading.setVisibility(View.INVISIBLE);
			mViewRetry.setVisibility(View.VISIBLE);
			mViewWeb.setVisibility(View.INVISIBLE);
			break;

		case STATE_WEB:
			mViewLoading.setVisibility(View.INVISIBLE);
			mViewRetry.setVisibility(View.INVISIBLE);
			mViewWeb.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.startSync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cookies set while the page was shown are written out before syncing stops.
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy, and it must not be used afterwards.
		mViewWeb.freeMemory();
		mViewWeb.destroy();
		super.onDestroy();
	}
	
	/**
	 * Exposed to the page as jsInterface on API 19. fileChooser starts a pick, FileEncoding
	 * encodes the result, and read returns the Base64 text piece by piece.
	 */
	private class ImagePickerKitKat {
		
		/**
		 * Chunk size for read(), counted in characters of Base64 text.
		 */
		private final int BUFFER_SIZE = 2 * 1024;
		/**
		 * Written in onPostExecute and consumed by read().
		 */
		private String encodedImage;
		/**
		 * Index of the next character read() returns; fileChooser resets it together with
		 * encodedImage.
		 */
		private int mPosition;

		/**
		 * Clearing the old image first stops it from being read back for the new pick.
		 * mUploadMessage stays null on this path, so the result goes to analyzeImage.
		 */
		public void fileChooser(String contentType) {
			encodedImage = null;
			mPosition = 0;
			pickFile(contentType);
		}
		
		public void analyzeImage(Uri imageUri) {
			FileEncoding encodingTask = new FileEncoding(StaffOnlyActivity.this);
			startAsyncTaskInParallel(encodingTask, imageUri);
		}
		
		/**
		 * The thread-pool executor lets this task run alongside other AsyncTasks instead of
		 * waiting in the default serial queue.
		 */
		private void startAsyncTaskInParallel(FileEncoding task, Uri imageUri) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUri);
		}
		
		/**
		 * Returns the next chunk of at most BUFFER_SIZE characters, or null when nothing is
		 * encoded or everything has been read. Example: 5000 characters give 0–2048, then
		 * 2048–4096; since 4096+2048 ≥ 5000, the next call returns the last 904 and any later call
		 * returns null.
		 */
		public String read() {
			String result = null;

			try {
				if (encodedImage != null && mPosition < encodedImage.length()) {
					if ((mPosition + BUFFER_SIZE) >= encodedImage.length()) {
						
						int lastPosition = mPosition;
						mPosition = encodedImage.length();
						result = encodedImage.substring(lastPosition);
					} else {

						int startPosition = mPosition;
						mPosition += BUFFER_SIZE;
						result = encodedImage.substring(startPosition, mPosition);
					}
				}
			} catch (Exception ex) {
				// Silent
			}

			return result;
		}
		
		/**
		 * Turns one picked Uri into Base64 text on a pool thread and stores it in the enclosing
		 * ImagePickerKitKat on the main thread.
		 */
		private class FileEncoding extends AsyncTask<Uri, Void, String>{
			
			private ContentResolver mResolver;
			
			public FileEncoding(Context context){
				mResolver = context.getContentResolver();
			}
			 
			/**
			 * Copies the whole stream in reads of up to 1024 bytes until read returns -1, keeping
			 * all of it in memory; the caller closes the stream.
			 */
			public byte[] readBytes(InputStream inputStream) throws IOException {
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			  	int bufferSize = 1024;
			    byte[] buffer = new byte[bufferSize];
				for (;;) {
			    	int len = inputStream.read(buffer);
			    	if (len == -1) {
			    		break;
			    	}
			    	byteBuffer.write(buffer, 0, len);
			    }
				return byteBuffer.toByteArray();
			}
			@Override
			protected String doInBackground(Uri... imageUris) {
				
				String imageInBase64 = null;
				
				// With no usable Uri the result is null, so onPostExecute does not call the page.
				if(imageUris != null && imageUris.length > 0 && imageUris[0] != null){
					try { 
						
						byte[] byteArrayImage = null;
						
			    		Uri imageUri = imageUris[0];
			    	
			    		// Only the file this activity asked the camera to write is rotated and
			    		// re-encoded; other content is sent as its raw bytes.
			    		if (imageUri.equals(mCameraOutputFileUri)) {
			    			// Camera output: decode the bitmap, rotate it according to the EXIF orientation
			    			// and re-encode it as PNG, halving the sample size whenever memory runs out.
			    	BitmapFactory.Options options = new BitmapFactory.Options();
			        // A sample size of 1 decodes at full size. Each OutOfMemoryError doubles it
			        // (1, 2, 4 and so on), so every side decodes at 1/n, and the loop repeats
			        // until the bytes are set.
			        options.inSampleSize = 1;
			        // The EXIF data comes from the file path, not through the content resolver.
			        ExifInterface exif = new ExifInterface(mCameraOutputFileName);
			        Utils.Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			        while(byteArrayImage == null) {
			        	try {
			        InputStream imageStream = mResolver.openInputStream(imageUri);
			        Bitmap realImage;
			        try {
			        	realImage = BitmapFactory.decodeStream(imageStream, null, options);
			        } finally {
			        	imageStream.close();
			        }
			        
			        // The orientation value selects the turn: 6 gives 90 degrees, 8 gives 270 and
			        // 3 gives 180; any other value keeps the image as decoded.
			        if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
			            realImage = rotate(realImage, 90);
			        } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
			            realImage = rotate(realImage, 270);
			        } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
			            realImage = rotate(realImage, 180);
			        }
			        
		        	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		            realImage.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, outStream);
		            // This will result in pure ARGB, no information loss on the conversion.
		        	byteArrayImage = outStream.toByteArray();
		        } catch(OutOfMemoryError e) {
		        	Utils.Log.e(TAG, "not enough memory to rotate the image: ", e);
		        	options.inSampleSize *= 2;
		        }
	}
			    	}
			    	// Reached for content other than the camera file, since the camera loop only
			    	// exits with the bytes set.
			    	if (byteArrayImage == null) {
				    	InputStream stream = mResolver.openInputStream(imageUri);
				    	try {
				    		byteArrayImage = readBytes(stream);
				    	} finally {
				    		stream.close();
				    	}
			    	}
			    	if(byteArrayImage != null){
			    		// Base64.DEFAULT breaks the output into lines, so the page receives
			    		// wrapped text.
			    		imageInBase64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
			    	}
			    	
				    } catch (IOException ioe) {
				        // The IOException is logged and null is returned, so the page is not
				        // notified.
				        Utils.Log.i(TAG, "Error while trying to encode image: ", ioe);
				    }
			   }
				return imageInBase64;			
			}
			
			private Bitmap rotate(Bitmap bitmap, int degree) {
	            int w = bitmap.getWidth();
	            int h = bitmap.getHeight();

	            Matrix mtx = new Matrix();
	            mtx.postRotate(degree);

	            // Creates a filtered, rotated copy and recycles the source, so callers must use
	            // only the returned bitmap.
	            Bitmap newImage = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	            bitmap.recycle();
	            return newImage;
	        }
			
			@Override
			protected void onPostExecute(String imageInBase64) {
				super.onPostExecute(imageInBase64);
				// Runs on the main thread, which the WebView call below needs.
				encodedImage = imageInBase64; 
				//notify the web page that it can read the file
				if(encodedImage != null){
					// The page's kitkatImageSelected function is called, after which read() serves
					// the text from the position fileChooser reset.
					mViewWeb.loadUrl("javascript:kitkatImageSelected();"); 
				}
			}
			
		}
	
}
}
