/*
 * Measures the time between start and stop. It uses a native process CPU time when the "Timer"
 * library loads, and wall-clock milliseconds otherwise.
 */
package hk.zendeto.cse.lantern.test;

import java.io.PrintStream;

public class Timer {

	private static boolean loaded = false;

	static {
		try {
			System.loadLibrary("Timer");
			// The flag stays false if loading throws, so getTime falls back to the wall clock.
			loaded = true;
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private String description;

	private PrintStream output = System.out;
	private boolean showStart = false;
	private boolean showStop = false;

	private long start = 0;

	private native long getProcessCpuTime();

	public Timer(String description) {
		this.description = description;
	}

	private long getTime() {
		return loaded ? getProcessCpuTime() : System.currentTimeMillis();
	}

	public void start() {
		start = getTime();

		if (description != null && showStart)
			output.println(description + ": started");
	}

	public long stop() {
		long end = getTime();

		// stop leaves start unchanged, so a second call measures again from the same start.
		long time = end - start;

		if (description != null && showStop) {
			output.format("%s: ended (%dms)", description, time);

			output.println();
		}

		return time;
	}
}
