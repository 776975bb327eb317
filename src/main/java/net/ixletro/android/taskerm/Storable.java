/*
 * Each default method calls the other, so an implementation that overrides neither recurses until
 * a StackOverflowError.
 */
package net.ixletro.android.taskerm;

/**
 * Something that writes itself into a SettingsBundle. toData and save are one operation under two
 * names: an implementation overrides either.
 */
public interface Storable {
	default SettingsBundle toData(final int version) {
		return save(version);
	}

	default SettingsBundle save(final int flags) {
		return toData(flags);
	}
}
