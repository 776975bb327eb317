/*
 * A base for dialog fragments that post their results to a Handler given when they are built. The
 * no-argument constructor lets the framework re-create the fragment, and then handler is null.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;

/**
 * A dialog that reports its result as a Message to the handler it was made with.
 */
public class BaseDialogFragment extends DialogFragment {
	protected Handler handler;

	public BaseDialogFragment() {
	}

	public BaseDialogFragment(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * A handler can't be saved, so a dialog that the system re-creates has none and its result
	 * goes nowhere.
	 */
	protected void restoreState(final Bundle savedInstanceState) {
		if (savedInstanceState != null && handler == null) {
			Logger.warn("BaseDialog", getClass().getSimpleName() + ": restored without a handler");
		}
	}

	/**
	 * Shows the dialog through the activity's framework FragmentManager under the tag.
	 */
	public void show(final Activity activity, final String tag) {
		show(activity.getFragmentManager(), tag);
	}
}
