/*
 * Runs shell commands in one child process: the commands are written to stdin, two daemon threads
 * drain stdout and stderr, and the caller waits up to the timeout for the exit code. The finally
 * block destroys the process on every path, including a normal exit.
 */
package net.ixletro.android.taskerm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class Shell {
	/**
	 * Feeds the commands in order to one su (asRoot) or sh process and returns its exit code, which
	 * is that of the first command that fails.
	 * Output is collected where out and err are given. Past the timeout the process is ended and
	 * -1 comes back, as on any failure to run.
	 */
	public static int run(final boolean asRoot, final long timeoutMillis, final String[] commands, final StringBuilder out, final StringBuilder err) {
		Process process = null;
		try {
			process = new ProcessBuilder(asRoot ? "su" : "sh").start();
			// Both streams are drained before the wait, because a child whose pipe fills up blocks
			// and never exits.
			final Thread outReader = collect(process.getInputStream(), out);
			final Thread errReader = collect(process.getErrorStream(), err);

			final OutputStream stdin = process.getOutputStream();
			// the shell ends at the first command that fails, with its exit code
			stdin.write("set -e\n".getBytes(StandardCharsets.UTF_8));
			for (final String command : commands) {
				stdin.write((command + "\n").getBytes(StandardCharsets.UTF_8));
			}
			// Closing stdin ends the shell's input, so it exits after the last command.
			stdin.close();

			if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
				Logger.warn("Shell", "timeout after " + timeoutMillis + "ms");
				return -1;
			}
			// Readers may still hold output after the exit, so each join lets its builder fill up,
			// capped by the timeout again.
			outReader.join(timeoutMillis);
			errReader.join(timeoutMillis);
			return process.exitValue();
		} catch (final IOException e) {
			Logger.logError("Shell", "run", e);
			return -1;
		} catch (final InterruptedException e) {
			// Restores the interrupt flag so the caller still sees it.
			Thread.currentThread().interrupt();
			return -1;
		} finally {
			if (process != null) {
				process.destroyForcibly();
			}
		}
	}

	/**
	 * Reads the stream to its end on a thread of its own, into sink where one is given.
	 */
	private static Thread collect(final InputStream stream, final StringBuilder sink) {
		final Thread reader = new Thread(() -> {
			try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				final char[] buffer = new char[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (sink != null) {
						// out and err may be the same builder, and the lock keeps the two readers'
						// appends from interleaving mid-write.
						synchronized (sink) {
							sink.append(buffer, 0, count);
						}
					}
				}
			} catch (final IOException e) {
				Logger.warn("Shell", "read: " + e.toString());
			}
		}, "Shell reader");
		// A daemon reader does not keep the JVM alive if its stream never closes.
		reader.setDaemon(true);
		reader.start();
		return reader;
	}
}
