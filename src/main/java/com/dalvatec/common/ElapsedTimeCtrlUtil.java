package com.dalvatec.common;

/**
 * Value of an elapsed time control.
 */
public class ElapsedTimeCtrlUtil
{
	/**
	 * @param seconds elapsed time in seconds
	 * @return the time as days:hours:minutes:seconds, e.g. "1:02:03:04"
	 */
	public static String getCtrlValue(String seconds)
	{
		long secs = Long.parseLong(seconds.trim());
		return (secs / 86400) + ":" + twoDigits(secs / 3600 % 24) + ":" + twoDigits(secs / 60 % 60) + ":"
				+ twoDigits(secs % 60);
	}

	private static String twoDigits(long n)
	{
		return (n < 10 ? "0" : "") + n;
	}
}
