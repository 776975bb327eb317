package net.ixletro.android.taskerm;

import android.content.res.Resources;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Evaluates one condition between two strings: Set and NotSet read a "true" or "false" flag,
 * Matches uses * wildcards, the regex operators search with java.util.regex, and the rest compare
 * both sides as doubles. The enum's order is part of the stored data.
 */
public class TextUtil {
	/**
	 * Data version 3 numbering: stored conditions hold the ordinal, and R.array.condition_operators
	 * labels the constants in this order.
	 */
	public enum Operator {
		/**
		 * A constant added anywhere but at the end shifts the ordinals and changes what stored
		 * conditions mean.
		 */
		Set, NotSet, Matches, NotMatches, MatchesRegex, NotMatchesRegex,
		Equals, NotEquals, LessThan, GreaterThan, LessOrEqual, GreaterOrEqual, Even, Odd
	}

	/**
	 * Unary operators look at the left-hand side only.
	 */
	public static boolean isUnaryOperator(final Operator op) {
		return op == Operator.Set || op == Operator.NotSet || op == Operator.Even || op == Operator.Odd;
	}

	public static boolean isNumericOperator(final Operator op) {
		// Even and Odd come after Equals, so they count as numeric too.
		return op.ordinal() >= Operator.Equals.ordinal();
	}

	/**
	 * Set and NotSet read lhs as "true" or "false". A null operand, or a number operator with an
	 * operand that is not a number, gives false. With compileOnly a regex operator only tells
	 * whether its pattern compiles.
	 */
	public static boolean evaluate(final Resources res, final boolean compileOnly, final Operator op, final String lhs, final String rhs) {
		switch (op) {
			case Set:
				return "true".equals(lhs);
			case NotSet:
				return "false".equals(lhs);
			case Even:
			case Odd:
				final Long whole = parseWhole(lhs);
				// -3 % 2 is -1, not 0, so -3 is odd, while "4.0" does not parse as a Long and is
				// false for both Even and Odd.
				return whole != null && (whole % 2 == 0) == (op == Operator.Even);
			case MatchesRegex:
			case NotMatchesRegex:
				final Pattern pattern = compile(rhs);
				if (compileOnly || pattern == null) {
					return pattern != null;
				}
				// find matches anywhere, so "b" matches "abc", and a null lhs is false for both
				// regex operators.
				return lhs != null && pattern.matcher(lhs).find() == (op == Operator.MatchesRegex);
			default:
				break;
		}

		if (lhs == null || rhs == null) {
			return false;
		}

		if (op == Operator.Matches || op == Operator.NotMatches) {
			// Here the pattern must cover the whole text: "a*" matches "abc", but "b" does not.
			return lhs.matches(wildcardToRegex(rhs)) == (op == Operator.Matches);
		}

		final Double left = parseNumber(lhs);
		final Double right = parseNumber(rhs);
		if (left == null || right == null) {
			return false;
		}
		// Double.compare puts -0.0 below 0.0, so "-0" LessThan "0" is true, and it makes "NaN"
		// Equals "NaN" true.
		final int comparison = Double.compare(left, right);
		switch (op) {
			case Equals:
				return comparison == 0;
			case NotEquals:
				return comparison != 0;
			case LessThan:
				return comparison < 0;
			case GreaterThan:
				return comparison > 0;
			case LessOrEqual:
				return comparison <= 0;
			default:
				return comparison >= 0;
		}
	}

	/**
	 * Each * stands for any run of characters, everything else for itself.
	 */
	private static String wildcardToRegex(final String wildcard) {
		// The -1 limit keeps empty parts, so "*x" gives ["", "x"] and the leading * still becomes
		// .*.
		final String[] parts = wildcard.split("\\*", -1);
		// (?s) lets .* span newlines too.
		final StringBuilder regex = new StringBuilder("(?s)");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				regex.append(".*");
			}
			regex.append(Pattern.quote(parts[i]));
		}
		return regex.toString();
	}

	private static Pattern compile(final String regex) {
		if (regex == null) {
			return null;
		}
		try {
			return Pattern.compile(regex);
		} catch (final PatternSyntaxException e) {
			Logger.warn("TextUtil", "bad regex: " + regex + ": " + e.getDescription());
			return null;
		}
	}

	private static Double parseNumber(final String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	private static Long parseWhole(final String text) {
		try {
			return text == null ? null : Long.valueOf(text.trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}
}
