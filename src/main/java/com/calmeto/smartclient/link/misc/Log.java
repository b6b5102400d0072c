/*
 * Wraps java.util.logging under the logger name "link". error formats its arguments with
 * String.format even when severe logging is off, so callers can check isError first.
 */
package com.calmeto.smartclient.link.misc;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Error log of the frame codec; plain Java, so the codec also runs outside Android. */
public final class Log {
	private static final Logger LOGGER = Logger.getLogger("link");

	public static boolean isError() {
		return LOGGER.isLoggable(Level.SEVERE);
	}

	public static void error(String fmt, Object... args) {
		LOGGER.severe(String.format(fmt, args));
	}
}
