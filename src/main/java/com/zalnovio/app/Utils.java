/*
 * Static helpers: thin pass-throughs to android.util.Log and a blank-string test.
 */
package com.zalnovio.app;

public final class Utils {

	public static final class Log {

		public static void i(String tag, String msg) {
			android.util.Log.i(tag, msg);
		}

		public static void i(String tag, String msg, Throwable tr) {
			android.util.Log.i(tag, msg, tr);
		}

		public static void d(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public static void e(String tag, String msg, Throwable tr) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	public static final class Strings {

		public static boolean isBlankString(String value) {
			// True for null, for "", and for text made only of characters that trim removes, such
			// as spaces, tabs and newlines.
			return value == null || value.trim().isEmpty();
		}
	}
}
