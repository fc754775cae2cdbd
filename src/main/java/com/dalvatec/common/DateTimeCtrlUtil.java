package com.dalvatec.common;

import java.util.Calendar;

/**
 * The fields of the value of a date/time control, and the values shown for the
 * unknown date (year 1753 and before) and the infinite date (year 4712 and after).
 */
public class DateTimeCtrlUtil
{
	public static final int UNKNOWN_YEAR = 1753;
	public static final int INFINITE_YEAR = 4712;

	/** Choices of the hour, minute and second lists, with two digits. */
	public static final String[] hour12Arr = numbers(1, 12);
	public static final String[] hour24Arr = numbers(0, 23);
	public static final String[] minuteArr = numbers(0, 59);
	public static final String[] secondArr = numbers(0, 59);

	private int m_year;
	private int m_month;
	private int m_day;
	private int m_hours;
	private int m_minutes;
	private int m_seconds;
	private boolean m_isUnknown;
	private boolean m_isInfinite;

	private static String[] numbers(int from, int to)
	{
		String[] arr = new String[to - from + 1];
		for (int i = from; i <= to; i++)
		{
			arr[i - from] = (i < 10 ? "0" : "") + i;
		}
		return arr;
	}

	/** Takes the fields of the value. */
	public void init(Calendar cal)
	{
		m_year = cal.get(Calendar.YEAR);
		m_month = cal.get(Calendar.MONTH) + 1;
		m_day = cal.get(Calendar.DAY_OF_MONTH);
		m_hours = cal.get(Calendar.HOUR_OF_DAY);
		m_minutes = cal.get(Calendar.MINUTE);
		m_seconds = cal.get(Calendar.SECOND);
		m_isUnknown = m_year <= UNKNOWN_YEAR;
		m_isInfinite = m_year >= INFINITE_YEAR;
	}

	public String getYear()
	{
		return Integer.toString(m_year);
	}

	/** @return the month counting from 1 */
	public String getMonth()
	{
		return Integer.toString(m_month);
	}

	public String getDay()
	{
		return Integer.toString(m_day);
	}

	/** @return the hours from 0 to 23 */
	public String getHours()
	{
		return Integer.toString(m_hours);
	}

	public String getMinutes()
	{
		return Integer.toString(m_minutes);
	}

	public String getSeconds()
	{
		return Integer.toString(m_seconds);
	}

	public boolean getIsUnknown()
	{
		return m_isUnknown;
	}

	public boolean getIsInfinite()
	{
		return m_isInfinite;
	}

	public void setIsUnknown()
	{
		m_isUnknown = true;
		m_isInfinite = false;
	}

	public void setIsInfinite()
	{
		m_isInfinite = true;
		m_isUnknown = false;
	}

	public String getUnknownDateValue(DateTimeFormat dtFormat)
	{
		return dtFormat.getDate("0", "1", Integer.toString(UNKNOWN_YEAR));
	}

	public String getUnknownTimeValue(DateTimeFormat dtFormat)
	{
		return dtFormat.getTime("0", "0", "0");
	}

	public String getInfiniteDateValue(DateTimeFormat dtFormat)
	{
		return dtFormat.getDate("11", "31", Integer.toString(INFINITE_YEAR));
	}

	public String getInfiniteTimeValue(DateTimeFormat dtFormat)
	{
		return dtFormat.getTime("23", "59", "59");
	}
}
