package com.quaderia.sdk.internal.utils;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.log.Logger;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Crash reporter for uncaught exceptions. If it detects an exception
 * involving the Quaderia SDK packages it will send the stacktrace
 * to the server, then pass the exception on to the previous handler.
 *
 */
public final class CrashReporter {
	
	/** Previous exception default handler */
	public Thread.UncaughtExceptionHandler previousHandler;
	
	/** Handler to override the default Java handler */
	public Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		// On the reporting path previousHandler (the previous handler) is called at the end, so it must be set before
		// this handler is installed.
		@Override
		public final void uncaughtException(final Thread t, final Throwable e) {
			
			// Print stack trace to a printer instance
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(baos);
			e.printStackTrace(pw);
			pw.flush();
			if (pw.checkError()) {
				pw.close();
				return;
			}
			String stacktrace = null;
			try {
				stacktrace = new String(baos.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				// UTF-8 must be supported in the platform
				pw.close();
				return;
			}
			// The not-initialized exception is excluded even though its name matches the package
			// filter, so it is never reported.
			pw.close();
	
			// Only report errors that came from our SDK
			if (stacktrace.contains("com.quaderia.sdk")
			&& !stacktrace.contains("com.quaderia.sdk.SDKNotInitializedException")) {
				
				// Send the stack trace to the server
				HashMap extra = new HashMap();
				extra.put("stacktrace", stacktrace);
	            // The report goes out before the local log and before the previous handler, which
	            // may end the process.
	            Analytics.track("__/error/crash", extra, true);

				Logger.debug("__/error/crash", "Exception in XplodeSDK: " + e.toString());
			}

			// Always notify the previous handler
			previousHandler.uncaughtException(t, e);
		}
	};
}
