/*
 * Expands each "{$Name}" token in a text into the string resource of that name in the app's
 * package. When arguments is non-null, it then uses the expanded text as a format string.
 */
package com.zalnovio.app;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Localization implements ILocalization {

	private static final Pattern TOKEN = Pattern.compile("\\{\\$(\\w+)\\}");

	private final Context mContext;

	public Localization(Context context) {
		mContext = context;
	}

	@Override
	public String getTranslatedString(String text, String defaultText, Object[] arguments) {
		Matcher matcher = TOKEN.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			int id = mContext.getResources().getIdentifier(matcher.group(1), "string", mContext.getPackageName());
			// getIdentifier gives 0 for an unknown name, and quoteReplacement stops a "$" or
			// backslash in the translation from being read as a group reference.
			String translation = id != 0 ? mContext.getString(id) : defaultText != null ? defaultText : matcher.group();
			matcher.appendReplacement(result, Matcher.quoteReplacement(translation));
		}
		matcher.appendTail(result);

		return arguments != null ? String.format(result.toString(), arguments) : result.toString();
	}
}
