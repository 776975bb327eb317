/*
 * Decides whether a text counts as set, and can evaluate it as arithmetic with exp4j. context,
 * vars and compileOnly are not read.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;

import net.objecthunter.exp4j.ExpressionBuilder;

public class Expressions {
	/**
	 * False while the text is empty or still an unresolved %name.
	 */
	public static boolean checkSet(final Context context, final String text, final Bundle vars, final boolean compileOnly) {
		// matches needs the whole text to be one %name, so "%a and b" counts as set.
		return text != null && !text.isEmpty() && !VariableResolver.VARIABLE.matcher(text).matches();
	}

	/**
	 * When numeric and the text is an arithmetic expression, gives its value, a whole number
	 * without a fraction. Otherwise the text comes back unchanged. The two flags and ref are not
	 * read here.
	 */
	public static String evaluate(final Context context, final String text, final boolean numeric, final boolean flag1,
			final boolean compileOnly, final boolean flag2, final String ref, final Bundle vars) {
		if (!numeric || text == null) {
			return text;
		}
		final double value;
		try {
			// Parse and evaluation failures are unchecked exceptions, and any of them returns the
			// text as written.
			value = new ExpressionBuilder(text).build().evaluate();
		} catch (final RuntimeException e) {
			return text;
		}
		// "2*3" gives "6" and "7/2" gives "3.5"; 1e15 fails the size test and prints as "1.0E15".
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return String.valueOf((long) value);
		}
		return String.valueOf(value);
	}
}
