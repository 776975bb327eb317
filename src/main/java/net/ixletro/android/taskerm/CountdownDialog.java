/*
 * Shows a dialog with day, hour, minute and second pickers plus a repeat switch, filled from a
 * CountdownTimer passed in the arguments bundle. OK builds a new CountdownTimer from the pickers
 * and the switch and sends it to the handler in a message with what 0 and the timer under "timer";
 * Cancel sends an empty message with what 1. In both directions the timer travels as a
 * SettingsBundle converted to a Bundle.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

/** Dialog for choosing a countdown duration and whether it repeats.
 */
public class CountdownDialog extends BaseDialogFragment {

	/**
	 * Applies the theme's dialog style; the handler goes to the base class, where the click
	 * listeners and sendTimer read it.
	 */
	@SuppressLint("ValidFragment")
	public CountdownDialog(Context context, Handler handler) {
		super(handler);
		setStyle(STYLE_NORMAL, ThemeUtil.getDialogTheme(context));			
	}

	/**
	 * The "repeats" argument holds editable, which only enables or disables the repeat switch and
	 * its label; the switch's checked state comes from the timer.
	 */
	public static CountdownDialog newInstance(Context context, Handler handler, String title, CountdownTimer countDownTimer, boolean editable) {
		CountdownDialog d = new CountdownDialog(context, handler);
		Bundle args = new Bundle();
		if (title != null)
			args.putString("title", title);
		if (countDownTimer != null)
			args.putBundle("timer", countDownTimer.toData(0).toBundle());
		args.putBoolean("repeats", editable);
		d.setArguments(args);
		return d;
	}

	/**
	 * Public no-argument constructor, which the framework uses when it recreates the fragment.
	 */
	public CountdownDialog() {}

	public void show(Activity activity) {
		show(activity, "countdown");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		restoreState(savedInstanceState);

		Bundle arguments = getArguments();

		final Activity activity = getActivity();
		boolean editable = arguments.getBoolean("repeats");
		CountdownTimer cdt;
		// With no timer argument, a default CountdownTimer supplies the starting values.
		if (arguments.containsKey("timer"))
			cdt = new CountdownTimer(new SettingsBundle(arguments.getBundle("timer")));
		else
			cdt = new CountdownTimer();

		View view = LayoutInflater.from(activity).inflate(R.layout.countdownselect, null);

		final Switch repeatSwitch = view.findViewById(R.id.checkbox_repeat);
		repeatSwitch.setChecked(cdt.isRepeating());
		ViewUtil.setEnabled(repeatSwitch, editable);

		final TextView repeatLabel = view.findViewById(R.id.label_repeat);
		ViewUtil.setEnabled(repeatLabel, editable);

		final NumberPicker[] numberPickers = new NumberPicker[4];

		((TextView)view.findViewById(R.id.pl_days)).setText(ResourceUtil.getString(activity, R.string.pl_days));
		((TextView)view.findViewById(R.id.pl_hours)).setText(ResourceUtil.getString(activity, R.string.pl_hours));
		((TextView)view.findViewById(R.id.pl_mins)).setText(ResourceUtil.getString(activity, R.string.pl_mins));
		((TextView)view.findViewById(R.id.pl_secs)).setText(ResourceUtil.getString(activity, R.string.pl_secs));

		// Pickers are looked up in numberPickerIds order, so index 0 is days, 1 hours, 2 minutes
		// and 3 seconds.
		for (int n = 0; n < numberPickers.length; n++) {
			numberPickers[n] = view.findViewById(numberPickerIds[n]);
			numberPickers[n].setEnabled(true);
		}

		// Ranges are set before the values below, because NumberPicker keeps its value within the
		// current min and max. Days allow 0 to 99, hours 0 to 23, and minutes and seconds 0 to 59.
		numberPickers[0].setMinValue(0);
		numberPickers[0].setMaxValue(99);

		numberPickers[1].setMinValue(0);
		numberPickers[1].setMaxValue(23);

		numberPickers[2].setMinValue(0);
		numberPickers[2].setMaxValue(59);

		numberPickers[3].setMinValue(0);
		numberPickers[3].setMaxValue(59);

		numberPickers[0].setValue(cdt.getDays());
		numberPickers[1].setValue(cdt.getHours());
		numberPickers[2].setValue(cdt.getMinutes());
		numberPickers[3].setValue(cdt.getSeconds());

		AlertDialog.Builder ad = new AlertDialog.Builder(activity);

		String title = arguments.getString("title");
		if (title != null)
			ad.setTitle(title);

		ad.setIcon(ThemeUtil.getThemedResource(activity, R.attr.iconTimer));

		ad.setView(view);

		ad.setPositiveButton(ResourceUtil.getString(activity, R.string.button_label_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {

						// Clearing focus commits any number typed into a picker's text field, so
						// getValue returns it.
						for (int n = 0; n < numberPickers.length; n++)
							numberPickers[n].clearFocus();

						boolean repeats = repeatSwitch.isChecked();

						CountdownTimer cdt = new CountdownTimer(
								numberPickers[0].getValue(),
								numberPickers[1].getValue(),
								numberPickers[2].getValue(),
								numberPickers[3].getValue(),
								repeats
						);

						sendTimer(0, cdt);
					}
				});

		ad.setNegativeButton(ResourceUtil.getString(activity, R.string.button_label_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel sends no timer data; what 1 alone tells the handler the dialog
						// was dismissed without a choice.
						if (handler != null)
							handler.sendEmptyMessage(1);
					}
				});

		return ad.create();
	}

	private static final int[] numberPickerIds = {
			R.id.np1,
			R.id.np2,
			R.id.np3,
			R.id.np4};


	/**
	 * Does nothing when there is no handler; the timer is written with flags 0 under "timer", the
	 * same form the dialog reads from its arguments.
	 */
	private void sendTimer(int what, CountdownTimer cdt) {
		if (handler != null) {
			Message m = handler.obtainMessage();
			m.what = what;
			Bundle b = new Bundle();
			b.putBundle("timer", cdt.toData(0).toBundle());
			m.setData(b);
			handler.sendMessage(m);
		}
	}
}
