/*
 * Math helpers for the prayer-time calculation: trigonometry in degrees, wrapping of angles and
 * hours, a Julian date, and offsets of the device's default time zone.
 */
package com.pelrivex.waktusolatlite.solat;

import java.util.TimeZone;

public class Utils {

	public static double getBaseTimeZone(){
		 // Raw offset in milliseconds turned into hours, without daylight saving; UTC+8 gives
		 // 28800000 / 1000 / 3600 = 8.0.
		 return TimeZone.getDefault().getRawOffset()/1000.0/3600;
	}
	
	public static double detectDaylightSaving()
	{
		// In milliseconds, e.g. 3600000 for one hour, or 0 without daylight saving.
		return TimeZone.getDefault().getDSTSavings();
	}
	
	public static double getTimeZone1()
	{
		return TimeZone.getDefault().getRawOffset()/1000.0/3600;
	}
	/**
	 * degree sin
	 */
	public static double sin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	/**
	 * degree arcsin
	 */
	public static double arcsin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	/**
	 * degree cos
	 */
	public static double cos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	/**
	 * degree arccos
	 */
	public static double arccos(double x) {
		return Math.toDegrees(Math.acos(x));
	}

	/**
	 * degree tan
	 */
	public static double tan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	/**
	 * degree arctan
	 */
	public static double arctan(double x) {
		return Math.toDegrees(Math.atan(x));
	}

	/**
	 * degree arctan2
	 */
	public static double arctan2(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}

	/**
	 * degree arccot
	 */
	public static double arccot(double x) {
		return Math.toDegrees(Math.atan2(1, x));
	}

	/**
	 * reduce angle between 0-360
	 */
	public static double fixangle(double a) {
		if (a >= 0 && a < 360) {
			return a;
		}
		// For -30, floor(-30/360) = -1, so a = -30 + 360 = 330.
		a = a - (360 * (Math.floor(a / 360.0)));
		a = a < 0 ? (a + 360) : a;
		return a;
	}

	/**
	 * reduce hour
	 */
	public static double fixhour(double a) {
		// 25.5 becomes 1.5 and -1 becomes 23.
		a = a - 24.0 * (Math.floor(a / 24.0));
		a = a < 0 ? (a + 24) : a;
		return a;
	}

	/**
	 * julian date
	 */
	public static double toJulianDate(int year, int month, int day) {
		// January and February count as months 13 and 14 of the year before, and b is the
		// Gregorian correction. 2000-01-01 gives 2451544.5.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);
		double jd = Math.floor(365.25 * (year + 4716))
				+ Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
		return jd;
	}

	public static double timeDifference(double time1, double time2) {
		// Forward gap wrapped past midnight: from 22 to 2 gives 4.
		return fixhour(time2 - time1);
	}
}
