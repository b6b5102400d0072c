/*
 * Each call builds a fresh Calendar in the current default zone, so the results follow any change
 * of that zone, and no state is shared between calls.
 */
package com.calmeto.smartclient.link.misc;

import java.util.Calendar;
import java.util.Date;

/** Calendar fields of a date in the default time zone; months count from 1. */
public final class Dateu {
	private static int field(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}

	public static int yearInt(Date date) {
		return field(date, Calendar.YEAR);
	}

	public static int monthInt(Date date) {
		// Calendar.MONTH counts from 0, so January gives 1 here.
		return field(date, Calendar.MONTH) + 1;
	}

	public static int dayInt(Date date) {
		return field(date, Calendar.DAY_OF_MONTH);
	}

	public static int hourInt(Date date) {
		return field(date, Calendar.HOUR_OF_DAY);
	}

	public static int minuteInt(Date date) {
		return field(date, Calendar.MINUTE);
	}
}
