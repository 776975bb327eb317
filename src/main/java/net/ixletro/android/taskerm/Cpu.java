/*
 * Reads and changes CPU frequency scaling through the kernel cpufreq files under
 * /sys/devices/system/cpu/cpuN/cpufreq. Read helpers never throw on missing or unparsable files:
 * they return 0, an empty string or an empty array and log instead. setFrequencies reads the
 * current governor and limits first so that only changed values become shell echo commands, which
 * are run together in one Shell.run call. The CPU count is scanned once and cached in a static
 * field, and a per-CPU maximum frequency can be kept in SharedPreferences under "cpum" plus the
 * CPU number.
 */
package net.ixletro.android.taskerm;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public class Cpu {
	/**
	 * -1 means not scanned yet; getCpuCount replaces it on the first call and never resets it.
	 */
	private static int cpuCount = -1;

	/**
	 * Returns true without running anything when nothing changes; otherwise the result is whether
	 * Shell.run returned 0.
	 */
	public static boolean setFrequencies(final int cpuNum, final String governor, int minMhz, int maxMhz) {
		final String curGovernor = getGovernor(cpuNum);
		final int curMin = getMinFreq(cpuNum);
		final int curMax = getMaxFreq(cpuNum);

		Logger.log("CPU", curGovernor + "/" + curMin + "/" + curMax + " -> " + governor + "/" + minMhz + "/" + maxMhz);

		String govToSet;
		int commands = 0;

		// count the values that actually change; unchanged ones, and an empty governor, are cleared
		if (TextUtils.isEmpty(governor) || curGovernor.equals(governor)) {
			govToSet = "";
		} else {
			govToSet = governor;
			commands++;
		}

		// A requested 0 or the current value is left unchanged: it is not counted, and from here
		// on a min or max of 0 is never written.
		if (curMin == minMhz || minMhz == 0) {
			minMhz = 0;
		} else {
			commands++;
		}

		if (curMax == maxMhz || maxMhz == 0) {
			maxMhz = 0;
		} else {
			commands++;
		}

		boolean success;
		// The array has exactly one slot per counted change, and each write below decrements
		// commands, so the array ends full.
		if (commands > 0) {
			String[] fragments = new String[commands];

			// commands are filled from the end of the array towards the start
			if (!TextUtils.isEmpty(govToSet)) {
				fragments[--commands] = "echo " + shellQuote(govToSet) + " > " + scalingPath(cpuNum, "scaling_governor");
			}

			if (maxMhz > 0) {
				fragments[--commands] = "echo '" + maxMhz + "' > " + scalingPath(cpuNum, "scaling_max_freq");
			}

			// Without the swap the order is min, max, governor. With current max 1000, new min
			// 1200 and new max 1500 on three changes, max lands in slot 1 first, then the swap
			// puts min in slot 1 and max in slot 0, so max is raised before min goes above the old
			// max.
			if (minMhz > 0) {
				final String minCmd = "echo '" + minMhz + "' > " + scalingPath(cpuNum, "scaling_min_freq");
				if (minMhz > curMax && maxMhz > 0) {
					Logger.log("CPU", "newMin " + minMhz + " > curMax " + curMax + ", do newMax " + maxMhz + " first");
					// do max before min
					final String maxCmd = fragments[commands];
					fragments[commands--] = minCmd;
					fragments[commands] = maxCmd;
				} else {
					fragments[--commands] = minCmd;
				}
			}

			success = Shell.run(true, 5000L, fragments, null, null) == 0;
		} else {
			Logger.log("CPU", "no changes needed");
			success = true;
		}

		return success;
	}

	/**
	 * Wraps the value in single quotes and turns each inner quote into '\'' so it stays one
	 * literal word; a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(final String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private static String scalingPath(final int cpuNum, final String attrib) {
		return "/sys/devices/system/cpu/cpu" + String.valueOf(cpuNum) + "/cpufreq/" + attrib;
	}

	/**
	 * Visits CPUs 0 to getCpuCount()-1 in order.
	 */
	public static void saveMaxFreqs(final SharedPreferences prefs) {
		final int count = getCpuCount();
		for (int cpuNum = 0; cpuNum < count; cpuNum++) {
			saveMaxFreq(prefs, cpuNum);
		}
	}

	/**
	 * Only writes when no positive value is stored yet, so the first successful reading is kept; a
	 * read result of 0 is logged and not stored.
	 */
	public static void saveMaxFreq(final SharedPreferences prefs, final int cpuNum) {
		final String key = "cpum" + String.valueOf(cpuNum);
		if (prefs.getInt(key, -1) <= 0) {
			final int maxFreq = getMaxFreq(cpuNum);
			if (maxFreq > 0) {
				prefs.edit().putInt(key, maxFreq).commit();
			} else {
				Logger.log("CPU", "cpu" + cpuNum + ": couldn't get max freq");
			}
		}
	}

	/**
	 * Gives 0 when nothing was saved for that CPU.
	 */
	public static int getSavedMaxFreq(final SharedPreferences prefs, final int cpuNum) {
		return prefs.getInt("cpum" + String.valueOf(cpuNum), 0);
	}

	public static int getCurFreq(final int cpuNum) {
		return readFreq(cpuNum, "scaling_cur_freq");
	}

	public static int getMinFreq(final int cpuNum) {
		return readFreq(cpuNum, "scaling_min_freq");
	}

	public static int getMaxFreq(final int cpuNum) {
		return readFreq(cpuNum, "scaling_max_freq");
	}

	private static int getCpuinfoMinFreq(final int cpuNum) {
		return readFreq(cpuNum, "cpuinfo_min_freq");
	}

	private static int getCpuinfoMaxFreq(final int cpuNum) {
		return readFreq(cpuNum, "cpuinfo_max_freq");
	}

	/**
	 * Yields 0 for a missing file, unreadable text or a value that does not parse as an integer,
	 * so callers treat 0 as unknown.
	 */
	private static int readFreq(final int cpuNum, final String attrib) {
		int freq = 0;

		final File freqFile = new File(scalingPath(cpuNum, attrib));
		if (freqFile.exists()) {
			final String freqStr = ViewUtil.readText(freqFile);
			if (freqStr != null) {
				final Integer intFreq = ViewUtil.parseInteger(freqStr.trim());
				if (intFreq != null) {
					freq = intFreq;
				}
			}
		} else {
			Logger.log("CPU", "cpu" + cpuNum + ": missing file " + freqFile.toString());
		}

		return freq;
	}

	/**
	 * Gives an empty string when the file cannot be read, which setFrequencies then compares
	 * against the requested governor.
	 */
	public static String getGovernor(final int cpuNum) {
		final String governor = ViewUtil.readText(new File(scalingPath(cpuNum, "scaling_governor")));
		return governor == null ? "" : governor.trim();
	}

	/**
	 * Returns the tokens sorted; the dbgPrefix argument is not read.
	 */
	public static String[] getAvailGovernors(final int cpuNum, final boolean keepUserspace, final String dbgPrefix) {
		final String[] gToks = readFileTokens(scalingPath(cpuNum, "scaling_available_governors"));
		if (!ViewUtil.isEmpty(gToks)) {
			Arrays.sort(gToks);
			final boolean rmUser = !keepUserspace;
			// The filtered array is one shorter than the input, relying on "userspace" appearing
			// once after sorting.
			if (rmUser && (ViewUtil.indexOf("userspace", gToks) != -1)) {
				final String[] filteredGovs = new String[gToks.length - 1];
				int filteredOffset = 0;
				for (final String tok : gToks) {
					if (!tok.equals("userspace")) {
						filteredGovs[filteredOffset++] = tok;
					}
				}
				return filteredGovs;
			}
		}

		return gToks;
	}

	/**
	 * Compares as text, so the frequency must match a listed token exactly.
	 */
	public static boolean isFreqAvailable(final int cpuNum, final int freq) {
		final String freqStr = String.valueOf(freq);
		final String[] availFreqs = getAvailFreqs(cpuNum);
		final boolean freqAvailable = ViewUtil.indexOf(freqStr, availFreqs) != -1;
		if (!freqAvailable) {
			Logger.warn("CPU", "unavailable freq: " + freq);
		}
		return freqAvailable;
	}

	/**
	 * Availability is checked against the same list getAvailGovernors returns, so "userspace" only
	 * counts when keepUserspace is true.
	 */
	public static boolean isGovernorAvailable(final int cpuNum, final String governor, final boolean keepUserspace) {
		final String[] availGovs = getAvailGovernors(cpuNum, keepUserspace, "testGov/" + cpuNum + "/" + governor);

		final boolean govAvailable = (availGovs != null) && (ViewUtil.indexOf(governor, availGovs) != -1);
		if (!govAvailable) {
			Logger.warn("CPU", "unavailable governor: *" + governor + "*");
		}

		return govAvailable;
	}

	/**
	 * Splits the whole file on runs of whitespace; a missing or unreadable file gives an empty
	 * array, never null.
	 */
	public static String[] readFileTokens(final String path) {
		final File file = new File(path);
		if (file.exists()) {
			final String freqStr = ViewUtil.readText(file);
			if (freqStr != null) {
				final String[] freqStrs = freqStr.split("\\s+");
				if (freqStrs != null) {
					for (int index = 0; index < freqStrs.length; index++) {
						freqStrs[index] = freqStrs[index].trim();
					}
					return freqStrs;
				}
			}
		}

		return new String[0];
	}

	/**
	 * For tokens "300000 12 600000 40" the result is "300000" and "600000"; an odd token count
	 * logs an error and returns an empty array.
	 */
	public static String[] readFreqTable(final String path) {
		final String[] freqStrs = readFileTokens(path);
		String[] freqs = new String[0];
		if (!ViewUtil.isEmpty(freqStrs)) {
			if (freqStrs.length % 2 != 0) {
				Logger.error("CPU", "odd number of freq entries in state table: " + freqStrs.length);
			} else {
				// the table holds frequency/time pairs, keep the frequencies
				freqs = new String[freqStrs.length / 2];
				for (int i = 0; i < freqStrs.length; i += 2) {
					freqs[i / 2] = freqStrs[i];
				}
			}
		}
		return freqs;
	}

	/**
	 * A count of 0 means no cpu0 directory exists, so CPU 0 is not probed.
	 */
	public static boolean isAvailable() {
		boolean available = false;

		final int cpuCount = getCpuCount();
		if (cpuCount == 0) {
			Logger.error("CPU", "avail: no CPUs");
		} else {
			// only CPU0 is checked
			available = isCpuAvailable(0);
		}

		Logger.log("CPU", "found " + cpuCount + " CPUs, 0 valid: " + available);

		return available;
	}

	/**
	 * Each check runs in its own try so any exception returns false; a CPU counts as usable only
	 * with nonzero hardware limits, every listed frequency inside them, a governor file and at
	 * least one governor other than "userspace".
	 */
	public static boolean isCpuAvailable(final int cpuNum) {
		int min;
		int max;
		try {
			min = getCpuinfoMinFreq(cpuNum);
			max = getCpuinfoMaxFreq(cpuNum);
			if (min == 0) {
				Logger.log("CPU", "avail: couldn't get min freq");
				return false;
			}
			if (max == 0) {
				Logger.log("CPU", "avail: couldn't get max freq");
				return false;
			}
		} catch (final Exception e) {
			Logger.logError("CPU", "available(int),maxmin", e);
			return false;
		}

		// check all frequencies in state list are in max/min range
		try {
			for (final String freqStr : getAvailFreqs(cpuNum)) {
				// If parseInteger gives null, unboxing throws and the catch below returns false.
				final int freq = ViewUtil.parseInteger(freqStr);
				if (freq < min || freq > max) {
					Logger.log("CPU", "avail: freq " + freq + " out of CPU range");
					return false;
				}
			}
		} catch (final Exception e) {
			Logger.logError("CPU", "available(int),freqs", e);
			return false;
		}

		try {
			if (!new File(scalingPath(cpuNum, "scaling_governor")).exists()) {
				Logger.log("CPU", "avail: no governor file");
				return false;
			}
		} catch (final Exception e) {
			Logger.logError("CPU", "available(int),gov", e);
			return false;
		}

		try {
			if (ViewUtil.isEmpty(getAvailGovernors(cpuNum, false, "avail/" + cpuNum))) {
				Logger.log("CPU", "avail: no governors");
				return false;
			}
			return true;
		} catch (final Exception e) {
			Logger.logError("CPU", "available(int),govs", e);
			return false;
		}
	}

	/**
	 * Tries scaling_available_frequencies, then the frequency column of stats/time_in_state.
	 */
	public static String[] getAvailFreqs(final int cpuNum) {
		String[] freqs = readFileTokens(scalingPath(cpuNum, "scaling_available_frequencies"));
		if (ViewUtil.isEmpty(freqs)) {
			Logger.log("CPU", "cpu " + cpuNum + ": no scaling_available_frequencies, try stats");
			freqs = readFreqTable(scalingPath(cpuNum, "stats/time_in_state"));
		}

		// last resort for CPU0: the system-wide frequency list
		if (cpuNum == 0 && ViewUtil.isEmpty(freqs)) {
			Logger.log("CPU", "still no freqs, try /system/etc/scaling_available_frequencies");
			freqs = readFileTokens("/system/etc/scaling_available_frequencies");
		}

		return freqs;
	}

	/**
	 * Counts cpu0, cpu1 and so on until the first missing directory, so numbering after a gap is
	 * not seen.
	 */
	public static int getCpuCount() {
		if (cpuCount == -1) {
			cpuCount = 0;
			while (new File("/sys/devices/system/cpu/cpu" + String.valueOf(cpuCount)).exists()) {
				cpuCount++;
			}

			Logger.log("CPU", "found " + cpuCount + " CPUs");
		}

		return cpuCount;
	}
}
