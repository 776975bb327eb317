/*
 * Holds immutable countdown settings that round-trip through SettingsBundle: toData writes five
 * ints under fixed keys, and the SettingsBundle constructor reads them back. The values are stored
 * as given, so hours above 23 or minutes above 59 are kept as they are.
 */
package net.ixletro.android.taskerm;

/**
 * A countdown duration in days, hours, minutes and seconds, and whether it repeats.
 */
public class CountdownTimer implements Storable {
	private final int days;
	private final int hours;
	private final int minutes;
	private final int seconds;
	private final boolean repeating;

	public CountdownTimer() {
		this(0, 0, 0, 0, false);
	}

	public CountdownTimer(final SettingsBundle data) {
		// A missing key reads as 0, so a bundle without "repeat" gives a timer that does not
		// repeat.
		this(data.getInt("days"), data.getInt("hours"), data.getInt("minutes"), data.getInt("seconds"), data.getInt("repeat") != 0);
	}

	public CountdownTimer(final int days, final int hours, final int minutes, final int seconds, final boolean repeating) {
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.repeating = repeating;
	}

	@Override
	public SettingsBundle toData(final int version) {
		// The version argument is not used, and the bundle is always tagged version 1.
		final SettingsBundle data = new SettingsBundle("CountdownTimer", 1);
		data.putInt("days", days);
		data.putInt("hours", hours);
		data.putInt("minutes", minutes);
		data.putInt("seconds", seconds);
		data.putInt("repeat", repeating ? 1 : 0);
		return data;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public int getDays() {
		return days;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}
}
