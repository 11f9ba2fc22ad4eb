package com.zalnovio.app;

/**
 * Screens translate text through this; App binds it to Localization.
 */
public interface ILocalization {

	/**
	 * Replaces each "{$Name}" in the text by the string resource Name.
	 * A token with no such resource gives defaultText, or stays as it is where that is null.
	 * The arguments, where given, fill the result's format specifiers.
	 */
	String getTranslatedString(String text, String defaultText, Object[] arguments);
}
