package net.prinevan.ad.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the example: mvn -q -B test-compile exec:java -Dexec.mainClass=net.prinevan.ad.example.Example -Dexec.classpathScope=test */
public class Example {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(ExampleRun.class);
		// runClasses prints nothing by itself, so each failure's stack trace is written out here.
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Robolectric leaves a thread running: end here
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
