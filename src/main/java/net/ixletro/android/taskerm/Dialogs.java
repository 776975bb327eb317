/*
 * Shows a one-button alert from string resource ids, and the null listener means OK only dismisses
 * it.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.AlertDialog;

public class Dialogs {
	public static void showMessage(final Activity activity, final int titleRes, final int textRes) {
		new AlertDialog.Builder(activity)
				.setTitle(titleRes)
				.setMessage(textRes)
				.setPositiveButton(R.string.button_label_ok, null)
				.show();
	}
}
