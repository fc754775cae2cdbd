package com.dalvatec.common;

import com.dalvatec.cbo.Session;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The user's date and time formats (java.text.SimpleDateFormat patterns) and
 * what the date/time controls need to know about them.
 */
public class DateTimeFormat
{
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private Locale m_locale = Locale.US;
	private String m_dateFormat = "MM/dd/yyyy";
	private String m_timeFormat = "hh:mm:ss a";

	/**
	 * Takes the formats from the session's items Locale.DateFormat and
	 * Locale.TimeFormat, or else from the short date and medium time formats of
	 * its Locale.JavaLocale (the year always with four digits).
	 */
	public void setDateTimeFormatFromSession(Session session)
	{
		Object locale = session.getItem("Locale.JavaLocale");
		if (locale instanceof Locale)
		{
			m_locale = (Locale) locale;
		}
		Object date = session.getItem("Locale.DateFormat");
		Object time = session.getItem("Locale.TimeFormat");
		if (date instanceof String)
		{
			m_dateFormat = (String) date;
		}
		else
		{
			m_dateFormat = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, m_locale)).toPattern();
			if (m_dateFormat.indexOf("yyyy") < 0)
			{
				m_dateFormat = m_dateFormat.replaceAll("y+", "yyyy");
			}
		}
		m_timeFormat = time instanceof String ? (String) time : ((SimpleDateFormat) DateFormat.getTimeInstance(
				DateFormat.MEDIUM, m_locale)).toPattern();
	}

	public String getDateFormat()
	{
		return m_dateFormat;
	}

	public String getTimeFormat()
	{
		return m_timeFormat;
	}

	/** @return the date fields in the order of the format: "month", "day" and "year" */
	public String[] getDateFieldList()
	{
		StringBuffer order = new StringBuffer();
		for (int i = 0; i < m_dateFormat.length(); i++)
		{
			String c = m_dateFormat.substring(i, i + 1);
			if ("Mdy".indexOf(c) >= 0 && order.indexOf(c) < 0)
			{
				order.append(c);
			}
		}
		String[] fields = new String[order.length()];
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = order.charAt(i) == 'M' ? "month" : order.charAt(i) == 'd' ? "day" : "year";
		}
		return fields;
	}

	public String getDateSeparator()
	{
		return separator(m_dateFormat);
	}

	public String getTimeSeparator()
	{
		return separator(m_timeFormat);
	}

	/** @return the first character of the pattern that is not a field letter */
	private static String separator(String pattern)
	{
		for (int i = 0; i < pattern.length(); i++)
		{
			if (!Character.isLetter(pattern.charAt(i)))
			{
				return pattern.substring(i, i + 1);
			}
		}
		return "";
	}

	public boolean is2DigitMonth()
	{
		return m_dateFormat.indexOf("MM") >= 0 && !is3CharMonth();
	}

	public boolean is3CharMonth()
	{
		return m_dateFormat.indexOf("MMM") >= 0;
	}

	public boolean is2DigitYear()
	{
		return m_dateFormat.indexOf("yyyy") < 0;
	}

	public boolean is12HourFormat()
	{
		return m_timeFormat.indexOf('h') >= 0 || m_timeFormat.indexOf('K') >= 0;
	}

	public boolean is2DigitHour()
	{
		return m_timeFormat.indexOf("hh") >= 0 || m_timeFormat.indexOf("HH") >= 0 || m_timeFormat.indexOf("KK") >= 0
				|| m_timeFormat.indexOf("kk") >= 0;
	}

	public boolean getShowSeconds()
	{
		return m_timeFormat.indexOf('s') >= 0;
	}

	/** @return the month names as the format shows them (abbreviated for MMM) */
	public String[] getMonthNames()
	{
		DateFormatSymbols symbols = new DateFormatSymbols(m_locale);
		String[] names = new String[12];
		System.arraycopy(is3CharMonth() && m_dateFormat.indexOf("MMMM") < 0 ? symbols.getShortMonths() : symbols
				.getMonths(), 0, names, 0, 12);
		return names;
	}

	/** @return the day names from Sunday on */
	public String[] getDayNames()
	{
		String[] names = new String[7];
		System.arraycopy(new DateFormatSymbols(m_locale).getWeekdays(), Calendar.SUNDAY, names, 0, 7);
		return names;
	}

	public String getAMString()
	{
		return new DateFormatSymbols(m_locale).getAmPmStrings()[0];
	}

	public String getPMString()
	{
		return new DateFormatSymbols(m_locale).getAmPmStrings()[1];
	}

	/** @return what stands between the time and the am/pm marker */
	public String getAmPmSeparator()
	{
		int end = m_timeFormat.indexOf('a');
		int start = end;
		while (start > 0 && !Character.isLetter(m_timeFormat.charAt(start - 1)))
		{
			start--;
		}
		return end < 0 ? "" : m_timeFormat.substring(start, end);
	}

	/**
	 * @param month the month counting from 0
	 * @return the date in the date format
	 */
	public String getDate(String month, String day, String year)
	{
		return format(m_dateFormat, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), 0, 0, 0);
	}

	/**
	 * @param hours the hours from 0 to 23
	 * @return the time in the time format
	 */
	public String getTime(String hours, String minutes, String seconds)
	{
		return format(m_timeFormat, 1970, 0, 1, Integer.parseInt(hours), Integer.parseInt(minutes), Integer
				.parseInt(seconds));
	}

	private String format(String pattern, int year, int month, int day, int hours, int minutes, int seconds)
	{
		Calendar cal = new GregorianCalendar(UTC);
		cal.clear();
		cal.set(year, month, day, hours, minutes, seconds);
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, m_locale);
		fmt.setTimeZone(UTC);
		return fmt.format(cal.getTime());
	}
}
