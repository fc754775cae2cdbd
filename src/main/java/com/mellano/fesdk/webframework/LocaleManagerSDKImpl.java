package com.mellano.fesdk.webframework;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's locale manager: UTF-8, and the locale ("en_US" or "en-US") and
 * time zone of the session's sign-on settings, else the server's.
 */
public class LocaleManagerSDKImpl implements LocaleManagerBase
{
	protected Locale m_locale = Locale.getDefault();
	protected TimeZone m_timeZone = TimeZone.getDefault();

	public String getCharacterEncoding()
	{
		return "UTF-8";
	}

	public void setSessionContext(SessionDataContext sdc)
	{
		if (sdc == null)
			return;
		if (sdc.m_locale != null)
		{
			String[] parts = sdc.m_locale.split("[_-]");
			m_locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
		}
		if (sdc.m_timeZone != null)
			m_timeZone = TimeZone.getTimeZone(sdc.m_timeZone);
	}

	public DecimalFormat getDecimalFormat()
	{
		return new DecimalFormat("#,##0.###", new DecimalFormatSymbols(m_locale));
	}

	public Format getIntegerFormat()
	{
		return NumberFormat.getIntegerInstance(m_locale);
	}

	/** Short date and time in the session's time zone. */
	public DateFormat getShortDateFormat()
	{
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, m_locale);
		format.setTimeZone(m_timeZone);
		return format;
	}
}
