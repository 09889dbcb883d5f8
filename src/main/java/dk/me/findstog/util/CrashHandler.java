/*
 * An uncaught-exception handler that logs the throwable with its package name and stack trace. It
 * then passes the throwable on to the handler that was the default when this instance was built,
 * so any earlier handling still runs after the log line.
 */
package dk.me.findstog.util;

import android.content.Context;
import android.util.Log;

/**
 * Rapporterer ufangede fejl og sender dem videre til den handler der var installeret foer
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public CrashHandler(final Context context) {
		// Application context, saa handleren ikke holder aktiviteten i live
		this.context = context.getApplicationContext();
		// Read at construction, so it is whatever was the default before this instance gets
		// installed.
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// The log line comes before delegating, because the previous handler may not return.
		report(context, ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	/**
	 * Skriver rapporten med stack trace til loggen
	 */
	public static void report(final Context context, final Throwable ex) {
		// Passing ex as the third argument makes Log.e print the full stack trace, not just the
		// toString shown in the message.
		Log.e("CrashHandler", "Fejl i " + context.getPackageName() + ": " + ex, ex);
	}
}
