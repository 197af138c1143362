/*
 * Holds a time split into C struct tm-style fields and converts it to a java.sql.Timestamp.
 */
package com.fenvanix.jallatec;

import java.sql.Timestamp;

public class StreamTime {

	public int tm_sec = 0;
	public int tm_min = 0;
	public int tm_hour = 0;
	public int tm_mday = 1;
	public int tm_mon = 1;
	public int tm_year = 1900;
	public int tm_wday = 0;
	public int tm_yday = 1;
	public int tm_isdst = 0;

	public StreamTime() {
		SetStreamTime(1900, 1, 1, 0, 0, 0, 1, 0, 0);
	}

	public StreamTime(int year, int month, int day, int h, int m, int s,
			int yday, int wday, int isdst) {
		SetStreamTime(year, month, day, h, m, s, yday, wday, isdst);
	}

	public void SetStreamTime(int year, int month, int day, int h, int m,
			int s, int yday, int wday, int isdst) {
		// Inputs use struct tm offsets: years since 1900 and months 0 to 11. They are stored as a
		// full year and a 1-based month, so year 5 with month 0 is stored as tm_year 1905 and
		// tm_mon 1.
		tm_year = year + 1900;
		tm_mon = month + 1; // from 0~11;
		tm_mday = day;
		tm_hour = h;
		tm_min = m;
		tm_sec = s;
		tm_yday = yday;
		tm_wday = wday;
		tm_isdst = isdst;
	}

	public Timestamp getTimeStamp() {
		// Reverses the offsets for the Timestamp constructor, which takes years since 1900 and a
		// 0-based month. Nanoseconds are set to 0.
		return new Timestamp(tm_year - 1900, tm_mon - 1, tm_mday, tm_hour, tm_min,
				tm_sec, 0);
	}
}
