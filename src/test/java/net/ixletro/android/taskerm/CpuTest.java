/*
 * Checks Cpu's file readers against temporary files, its saved max frequency in SharedPreferences,
 * and Shell.run's ordering, output capture, exit codes and timeout.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpuTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String file(String text) throws IOException {
        // Each call makes a fresh file, so one test can use several.
        File file = temp.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void readsTokensAndFrequencyTables() throws IOException {
        // Tokens split on any whitespace run, including double spaces and tabs; a frequency table
        // keeps only the first column of each line.
        assertArrayEquals(new String[]{"ondemand", "performance", "userspace"}, Cpu.readFileTokens(file("ondemand  performance\tuserspace")));
        assertArrayEquals(new String[]{"300000", "600000"}, Cpu.readFreqTable(file("300000 12\n600000 40\n")));
    }

    @Test
    public void readingRules() throws IOException {
        // A missing file gives an empty array, not an exception, as does a table with an odd token
        // count such as three.
        assertEquals(0, Cpu.readFileTokens(temp.getRoot() + "/missing").length);
        assertEquals(0, Cpu.readFreqTable(file("300000 12 600000")).length);

        // The expected count is the host's cpuN directories, or 0 where the directory does not
        // exist.
        String[] dirs = new File("/sys/devices/system/cpu").list((dir, name) -> name.matches("cpu\\d+"));
        assertEquals(dirs == null ? 0 : dirs.length, Cpu.getCpuCount());
    }

    @Test
    public void savedMaxFrequency() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cpu", 0);
        // With no cpum9999 entry stored, saving writes nothing and reading falls back to 0.
        Cpu.saveMaxFreq(prefs, 9999);
        assertFalse(prefs.contains("cpum9999"));
        assertEquals(0, Cpu.getSavedMaxFreq(prefs, 9999));

        prefs.edit().putInt("cpum9999", 1200000).commit();
        Cpu.saveMaxFreq(prefs, 9999);
        assertEquals(1200000, Cpu.getSavedMaxFreq(prefs, 9999));
    }

    @Test
    public void shellRunsCommandsInOrder() throws IOException {
        String path = temp.getRoot() + "/out";
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();
        // All commands share one shell, so the file written by the first two is read by cat;
        // stdout and stderr land in separate builders.
        assertEquals(0, Shell.run(false, 5000, new String[]{"echo one > " + path, "echo two >> " + path, "cat " + path, "echo oops >&2"}, out, err));
        assertEquals("one\ntwo\n", out.toString());
        assertEquals("oops\n", err.toString());
    }

    @Test
    public void shellExitCodes() {
        // exit 3 gives 3, and a failing command gives nonzero even when a later one succeeds.
        assertEquals(3, Shell.run(false, 5000, new String[]{"echo ignored", "exit 3"}, null, null));
        assertNotEquals(0, Shell.run(false, 5000, new String[]{"false", "echo ok"}, null, null));
        long start = System.nanoTime();
        // A 300 ms limit returns -1 well before the 20 s sleep would end.
        assertEquals(-1, Shell.run(false, 300, new String[]{"sleep 20"}, null, null));
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
    }
}
