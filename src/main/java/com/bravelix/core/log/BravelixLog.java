package com.bravelix.core.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BravelixLog {

	public static final String LOG_FLAG = "===== ";

	/**
	 * print a log message to the stdout with an INFO prefix.
	 */
	public static void log(String aMessage) {
		System.out.println(logPrefix("INFO") + aMessage);
	}

	/**
	 * print a log message to the stdout with a DEBUG prefix.
	 */
	public static void logDebug(String aMessage) {
		System.out.println(logPrefix("DEBUG") + aMessage);
	}

	/**
	 * print a log message to the stdout with message surrounded by line border.
	 */
	public static void logError(String aMessage) {
		// Error and warning messages are framed by LOG_FLAG lines so they stand out from INFO and
		// DEBUG output.
		System.out.println(LOG_FLAG);
		System.out.println(logPrefix("ERROR") + aMessage);
		System.out.println(LOG_FLAG);
	}

	/**
	 * print a log message to the stdout with message surrounded by line border,
	 * followed by the Exception stack trace.
	 */
	public static void logError(String aMessage, Exception e) {
		logError(aMessage);

		System.out.println(logPrefix("ERROR") + "Caused by:");
		// The stack trace goes to stderr, so it may not be written in order with the stdout lines
		// above.
		e.printStackTrace();
	}

	/**
	 * return the prefix for a log message, which includes the bravelix banner and
	 * the tag supplied by the caller.
	 */
	public static String logPrefix(String aPrefix) {
		// A new formatter is created on every call, so no formatter instance is shared between
		// threads; the timestamp uses the default time zone.
		return LOG_FLAG + aPrefix + " (Bravelix " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ ")  ";
	}

	/**
	 * print a log message to the stdout with message surrounded by line border.
	 */
	public static void logWarning(String aMessage) {
		System.out.println(LOG_FLAG);
		System.out.println(logPrefix("WARNING") + aMessage);
		System.out.println(LOG_FLAG);
	}

}
