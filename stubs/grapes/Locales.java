/*
 * Stand-in for the grapes utility library (not served by any registry): the locale helpers that
 * IxnoLiaSDF calls.
 */
package grapes;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Locales from text such as "zh_CN".
 */
public class Locales {

	public static Locale getDefault() {
		return Locale.getDefault();
	}

	/**
	 * The locale the text names, null for empty text.
	 */
	public static Locale toLocale(String text) {
		return Grapes.isEmpty(text) ? null : LocaleUtils.toLocale(text.trim());
	}
}
