/*
 * Replaces %name placeholders in text with string values from a Bundle; the ExecutionState is not
 * read.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableResolver {
	/**
	 * \w+ takes the longest run of letters, digits and underscores, so in "%ab.c" the name is %ab.
	 */
	static final Pattern VARIABLE = Pattern.compile("%\\w+");

	/**
	 * Replaces each %name with the String that vars holds under "%name". A name that vars lacks
	 * stays as written.
	 */
	public static String resolve(final String text, final ExecutionState state, final Bundle vars) {
		if (text == null || vars == null) {
			return text;
		}
		final Matcher matcher = VARIABLE.matcher(text);
		final StringBuffer resolved = new StringBuffer();
		while (matcher.find()) {
			final String value = vars.getString(matcher.group());
			// quoteReplacement keeps a $ or \ in a value literal instead of reading it as a group
			// reference.
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(value == null ? matcher.group() : value));
		}
		matcher.appendTail(resolved);
		return resolved.toString();
	}
}
