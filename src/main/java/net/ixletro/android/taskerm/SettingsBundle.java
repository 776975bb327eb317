/*
 * Wraps an android Bundle and tags a new instance with the stored type's name and data version
 * under reserved keys, which getVersion reads. Nested values go in as inner Bundles through put
 * and come back through getBundle.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;

/**
 * A Bundle that carries the name and data version of the type stored in it.
 */
public class SettingsBundle {
	/**
	 * A caller that writes its own value under either key overwrites the type or the version.
	 */
	private static final String TYPE_KEY = "_type";
	private static final String VERSION_KEY = "_version";

	private final Bundle bundle;

	public SettingsBundle(final String typeName, final int version) {
		bundle = new Bundle();
		bundle.putString(TYPE_KEY, typeName);
		bundle.putInt(VERSION_KEY, version);
	}

	/**
	 * Wraps the given Bundle without copying it, so writes through this wrapper change the
	 * caller's Bundle.
	 */
	public SettingsBundle(final Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * For example, prefix "c" and index 0 give "c0".
	 */
	public static String key(final String prefix, final int index) {
		return prefix + index;
	}

	public int getVersion() {
		// A Bundle that did not come from the first constructor has no version key and reads as 0.
		return bundle.getInt(VERSION_KEY);
	}

	public int getInt(final String key) {
		return bundle.getInt(key);
	}

	public String getString(final String key) {
		return bundle.getString(key);
	}

	/**
	 * Returns null when no bundle is stored under the key.
	 */
	public SettingsBundle getBundle(final String key) {
		final Bundle inner = bundle.getBundle(key);
		return inner == null ? null : new SettingsBundle(inner);
	}

	public boolean containsKey(final String key) {
		return bundle.containsKey(key);
	}

	public void putInt(final String key, final int value) {
		bundle.putInt(key, value);
	}

	public void putString(final String key, final String value) {
		bundle.putString(key, value);
	}

	public void put(final String key, final SettingsBundle value) {
		bundle.putBundle(key, value.toBundle());
	}

	public Bundle toBundle() {
		return bundle;
	}
}
