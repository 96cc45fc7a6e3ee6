package com.telrinex.scannertoolkit.util;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Joins the given strings in order.
	 * 
	 * @param strings the parts to join
	 * @return the joined string
	 */
	public static String concatenate(final String... strings) {
		final StringBuilder builder = new StringBuilder();
		for (final String string : strings) {
			builder.append(string);
		}
		return builder.toString();
	}
}
