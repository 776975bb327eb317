/*
 * Gathers view-side helpers: reading a file as UTF-8 text, integer parsing that returns null on
 * failure, array search, toasts for four kinds of message, and the HTTP user agent.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ViewUtil {
	/**
	 * Returns null when the file can't be read.
	 */
	public static String readText(final File file) {
		try {
			// Reads the whole file into memory at once.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (final IOException e) {
			Logger.warn("ViewUtil", "readText: " + file + ": " + e.toString());
			return null;
		}
	}

	/**
	 * Returns null when the text is not a whole number.
	 */
	public static Integer parseInteger(final String text) {
		try {
			// A leading sign is accepted, but spaces and decimals are not: "-7" gives -7, while "
			// 7" and "7.0" give null; null text also throws NumberFormatException and gives null.
			return Integer.valueOf(text);
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	public static boolean isEmpty(final String[] items) {
		return items == null || items.length == 0;
	}

	/**
	 * Returns -1 when the item is not in the array.
	 */
	public static int indexOf(final String item, final String[] items) {
		for (int index = 0; index < items.length; index++) {
			// items[index] is the receiver, so a null entry throws, while a null item simply never
			// matches.
			if (items[index].equals(item)) {
				return index;
			}
		}
		return -1;
	}

	public static void setEnabled(final View view, final boolean enabled) {
		view.setEnabled(enabled);
	}

	public static void showError(final Context context, final int resId) {
		// showError, showNotice and showAlert all use the long duration; only showInfo is short.
		show(context, resId, Toast.LENGTH_LONG);
	}

	public static void showInfo(final Context context, final int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showNotice(final Context context, final int resId) {
		show(context, resId, Toast.LENGTH_LONG);
	}

	public static void showAlert(final Context context, final int resId) {
		show(context, resId, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final int resId, final int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/**
	 * The library's package name, followed by the system's own agent when withSystem is set.
	 */
	public static String getUserAgent(final boolean withSystem) {
		final String agent = PackageHelper.appPackage();
		// http.agent holds the platform's default agent string, and when it is unset the result
		// ends in "null".
		return withSystem ? agent + " " + System.getProperty("http.agent") : agent;
	}
}
