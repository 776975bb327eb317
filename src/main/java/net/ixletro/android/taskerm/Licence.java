/*
 * Provides two logging hooks for the licence check: the end of a check, and the first validation
 * of the package.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * Hooks that LicenceCheckerTask calls. They keep no key and never validate anything themselves.
 */
public class Licence {
	public static void onCheckFinished() {
		Logger.log("Licence", "check finished");
	}

	public static void onFirstValidation(final Context context) {
		Logger.info("Licence", context.getPackageName() + ": first validation");
	}
}
