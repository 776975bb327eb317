/*
 * Resolves a Context's theme attributes to resource ids, such as the alert dialog theme.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtil {
	/**
	 * The alert dialog theme that the context's theme names.
	 */
	public static int getDialogTheme(final Context context) {
		return getThemedResource(context, android.R.attr.alertDialogTheme);
	}

	/**
	 * The resource id that the context's theme gives the attribute, 0 when it gives none.
	 */
	public static int getThemedResource(final Context context, final int attr) {
		final TypedValue value = new TypedValue();
		// true follows references to the final value, and a value that is no resource leaves
		// resourceId at 0.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.resourceId;
	}
}
