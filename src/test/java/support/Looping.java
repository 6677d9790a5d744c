package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper, its clock keeping pace, while the code's own threads work. */
public final class Looping {

	/** Runs the main looper until the condition holds; false if it does not within 10 s. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, since idleFor moves only the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Moves the looper's clock 10 ms and runs the tasks that are due by then, delayed ones
			// included.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return true;
			}
			// Real time passes here for the code's own threads.
			Thread.sleep(10);
		}
		return false;
	}

	/** Runs the main looper for the given time, so that what would come late has come. */
	public static void during(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
