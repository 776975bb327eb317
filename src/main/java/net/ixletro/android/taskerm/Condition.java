/*
 * Holds one comparison of a left and right text operand under a TextUtil.Operator, and stores it
 * in or loads it from a versioned SettingsBundle. Loading remaps operator indices written by older
 * data versions onto the current enum ordinals, while saving always writes the current version. At
 * run time evaluate resolves variables in both operands, evaluates them as expressions and hands
 * them to TextUtil.evaluate.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public class Condition implements Storable {
	private static final TextUtil.Operator defaultOp = TextUtil.Operator.Matches;
	private TextUtil.Operator op = defaultOp;
	private String lhs = null;
	private String rhs = null;

	/**
	 * A new condition starts as "%" matched against a null right-hand side.
	 */
	public Condition() {
		op = defaultOp;
		lhs = "%";
	}

	public Condition(final TextUtil.Operator _op, final String _lhs, final String _rhs) {
		lhs = _lhs;
		op = _op;
		rhs = _rhs;
	}

	/**
	 * The operator is stored as an enum ordinal, so the index must be valid for the current
	 * TextUtil.Operator order or values() throws. For example, version 1 stored 3, decodeOp gives
	 * 2 and encodeOp gives 6; version 2 stored 10 skips decodeOp and becomes 4.
	 */
	public Condition(final SettingsBundle data) {
		int intOp = data.getInt("op");
		final int version = data.getVersion();
		// older data versions use a different operator numbering
		if (version < 2) {
			intOp = decodeOp(intOp);
		}
		if (version < 3) {
			intOp = encodeOp(intOp);
		}
		op = TextUtil.Operator.values()[intOp];
		lhs = data.getString("lhs");
		rhs = data.getString("rhs");
	}

	/**
	 * Returns null rather than throwing when the bundle has no "op" key.
	 */
	public static Condition fromData(final SettingsBundle data) {
		Condition cond = null;
		if (data.containsKey("op")) {
			// remaps the operator by the stored version, as the constructor does
			cond = new Condition(data);
		}
		return cond;
	}

	/**
	 * The version argument is ignored; the bundle is always tagged with getCurrentVersion(), which
	 * is what lets the loading constructor skip remapping for data saved here.
	 */
	@Override
	public SettingsBundle toData(final int version) {
		SettingsBundle data = new SettingsBundle(getTypeName(), Condition.getCurrentVersion());
		data.putInt("op", op.ordinal());
		data.putString("lhs", lhs);
		if (rhs != null) {
			data.putString("rhs", rhs);
		}
		return data;
	}

	public static int getCurrentVersion() {
		return 3;
	}

	public static String getTypeName() {
		return "Condition";
	}

	public String getRhs() {
		return rhs;
	}

	public String getLhs() {
		return lhs;
	}

	public TextUtil.Operator getOp() {
		return op;
	}

	/**
	 * The operator label is picked from a string array by ordinal, so that array must follow the
	 * enum order; unary operators drop the right-hand side from the text.
	 */
	public String describe(final Resources res) {
		return getLhs() + " " + ResourceUtil.getStringArray(res, R.array.condition_operators)[getOp().ordinal()]
				+ (TextUtil.isUnaryOperator(getOp()) ? "" : (" " + getRhs()));
	}

	/**
	 * The comparison uses the compOp argument, not this condition's stored op, so the caller
	 * decides which operator is applied.
	 */
	public boolean evaluate(final Context context, final boolean compileOnly, final TextUtil.Operator compOp, final ExecutionState state,
			final Bundle bundles, final String bundleKey) {
		final boolean isNumericOp = TextUtil.isNumericOperator(compOp);
		final boolean opUsesRhs = !TextUtil.isUnaryOperator(compOp);

		String lhsArg = VariableResolver.resolve(getLhs(), state, bundles);
		String rhsArg = VariableResolver.resolve(getRhs(), state, bundles);

		if (compOp == TextUtil.Operator.Set || compOp == TextUtil.Operator.NotSet) {
			// set/not set only looks at the left-hand side
			lhsArg = String.valueOf(Expressions.checkSet(context, lhsArg, bundles, compileOnly));
		} else {
			lhsArg = Expressions.evaluate(
					context, lhsArg,
					isNumericOp,
					false,
					compileOnly,
					false,
					null,
					bundles);
			// The right-hand side is only expression-evaluated when the operator takes one;
			// otherwise it stays as resolved text.
			if (opUsesRhs) {
				rhsArg = Expressions.evaluate(
						context, rhsArg,
						isNumericOp,
						false,
						compileOnly,
						false,
						null,
						bundles);
			}
		}

		return TextUtil.evaluate(context.getResources(), compileOnly, compOp, lhsArg, rhsArg);
	}

	/**
	 * Shifts every positive index down by one, so stored 0 and 1 both map to 0.
	 */
	private static int decodeOp(final int opVal) {
		final int newVal;
		if (opVal > 0) {
			newVal = opVal - 1;
		} else {
			newVal = opVal;
		}
		return newVal;
	}

	// maps operator indices of data versions before 3 to the current ones
	private static int encodeOp(final int opVal) {
		// For example 0 gives 2, 1 gives 3, 10 gives 4, 11 gives 5 and 7 gives 11.
		final int newVal;
		if (opVal == 10) {
			newVal = 4;
		} else if (opVal == 11) {
			newVal = 5;
		} else if (opVal < 2) {
			newVal = opVal + 2;
		} else {
			newVal = opVal + 4;
		}

		return newVal;
	}
}
