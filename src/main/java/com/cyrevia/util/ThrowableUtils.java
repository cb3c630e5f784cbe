/*
 * Formats a throwable's stack trace as a string for logging.
 */
package com.cyrevia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;

public final class ThrowableUtils {
	
	public static String getStackTraceString(final Throwable tr) {
		Throwable e = tr;
		// Walks the whole cause chain. If any link is an UnknownHostException the result is the
		// empty string, so such traces add nothing to the logs.
		while (e != null) {
			if (e instanceof UnknownHostException) {
				return "";
			}
			e = e.getCause();
		}
		
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		tr.printStackTrace(printWriter);
		printWriter.flush();
		return result.toString();
	}
}
