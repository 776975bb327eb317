/*
 * Keeps constants for code that reads or writes the library's preferences, so the file and key
 * names match across callers.
 */
package net.ixletro.android.taskerm;

/**
 * Names of the library's SharedPreferences file and of its keys.
 */
public class Prefs {
	public static final String PREFS_FILE = "taskerm_prefs";

	public static class LicenceKeys {
		/**
		 * When the licence was first validated, in milliseconds.
		 */
		public static final String validatedTime = "licenceValidatedTime";
	}
}
