/*
 * Builds calendars for the current moment and for a given date, shifting the 1-based month to
 * GregorianCalendar's 0-based one.
 */
package com.bravelix.core.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BravelixDate {

	/**
	 * @param month 1 for January
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day);
	}

	public static Calendar getToday() {
		return Calendar.getInstance();
	}
}
