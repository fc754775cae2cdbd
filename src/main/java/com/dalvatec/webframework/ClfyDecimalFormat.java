package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import java.security.AccessController;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Locale;

import sun.security.action.GetPropertyAction;

/**
 * <p>
 * An Decimal format class.
 * </p>
 * <p>
 * Any NumberFormat like ClfyDecimalFormat returned from {@link ClfyNumberFormat#getInstance(Locale)}
 * should have a non-null Session and the values passed for formatting are assumed to be enterprise
 * values which in turn are internal values. Alternatively, user can ensure a valid Session state
 * and use a ClfyDecimalFormat returned from {@link ClfyNumberFormat#getNumberInstance(Session)}.
 * This will allow the same session to be used by all the format calls till a new session is set
 * explicitly by calling {@link ClfyNumberFormat#setSession(Session)}
 * </p>
 * 
 * @see NumberFormat
 * 
 */
public class ClfyDecimalFormat extends ClfyNumberFormat
{

	/** Flags denoting the formatting style. */
	private static final int NUMBERSTYLE = 0;
	private static final int CURRENCYSTYLE = 1;
	private static final int PERCENTSTYLE = 2;
	private static final int INTEGERSTYLE = 4;

	// Empty Constructor, sets default session
	public ClfyDecimalFormat()
	{

		// Use the default Locale internally
		m_locale = Locale.getDefault();

		setDefaultSession();

	}

	/**
	 * Constructor with user supplied Session
	 */
	public ClfyDecimalFormat(Session session)
	{
		m_locale = Locale.getDefault();
		super.setSession(session);
	}

	/**
	 * Format a given number with the current session.
	 */
	public String format(Number number)
	{

		String numberString = null;

		Session s = getSession();
		switch (m_style)
		{
			case NUMBERSTYLE:
				numberString = s.toNumberString(number);
				break;

			case CURRENCYSTYLE:
				numberString = s.toCurrencyString(s.toNumberString(number));
				break;

			case PERCENTSTYLE:
				numberString = getSession().toNumberString(number, -1, false, true);
				break;

			case INTEGERSTYLE:
				numberString = getSession().toNumberString(number, 0, false, false);
				break;

			// no style given, plain number format
			default:
				numberString = getSession().toNumberString(number);
		}

		return numberString;
	}

	/**
	 * Format the given number
	 */
	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition)
	{

		Session s = getSession();
		String numberString = null;
		switch (m_style)
		{
			case NUMBERSTYLE:
				numberString = s.toNumberString(number);
				break;

			case CURRENCYSTYLE:
				numberString = s.toCurrencyString(s.toNumberString(number));
				break;

			case PERCENTSTYLE:
				numberString = getSession().toNumberString(number, -1, false, true);
				break;

			case INTEGERSTYLE:
				numberString = getSession().toNumberString(number, 0, false, false);
				break;

			// no style given, plain number format
			default:
				numberString = s.toNumberString(number);
		}

		result = result.append(numberString);
		return result;
	}

	/**
	 * Format the given number
	 */
	public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition)
	{

		Session s = getSession();
		String numberString = null;
		switch (m_style)
		{
			case NUMBERSTYLE:
				numberString = s.toNumberString(number, -1, false, false);
				break;

			case CURRENCYSTYLE:
				numberString = s.toCurrencyString(s.toNumberString(number));
				break;

			case PERCENTSTYLE:
				numberString = getSession().toNumberString(number, -1, false, true);
				break;

			case INTEGERSTYLE:
				numberString = getSession().toNumberString(number, 0, false, false);
				break;

			// no style given, plain number format
			default:
				numberString = s.toNumberString(number);
		}

		result = result.append(numberString);
		return result;
	}

	/**
	 * Converts the given string through the session; no Number is built, null is returned.
	 */
	public Number parse(String text, ParsePosition pos)
	{

		Number number = null;
		Session s = getSession();
		String res = null;
		switch (m_style)
		{
			case CURRENCYSTYLE:
				res = (String) s.fromString(text, 7);
				break;

			default:
				res = (String) s.fromString(text, 8);
		}

		return number;
	}

	/**
	 * Return the Locale of the Server
	 * 
	 * @return
	 */
	public Locale getServerLocale()
	{

		Locale defaultLocale = null;

		String language = (String) AccessController.doPrivileged(new GetPropertyAction(
				"user.language", ""));
		String region = (String) AccessController.doPrivileged(new GetPropertyAction("user.region"));
		String country;
		String variant;

		if (region != null)
		{
			// region can be of form country, country_variant, or _variant
			int i = region.indexOf('_');
			if (i >= 0)
			{
				country = region.substring(0, i);
				variant = region.substring(i + 1);
			}
			else
			{
				country = region;
				variant = "";
			}
		}
		else
		{
			country = (String) AccessController.doPrivileged(new GetPropertyAction("user.country",
					""));
			language = (String) AccessController.doPrivileged(new GetPropertyAction("user.language",
					""));
			variant = (String) AccessController.doPrivileged(new GetPropertyAction("user.variant",
					""));
		}

		defaultLocale = new Locale(language, country, variant);

		return defaultLocale;
	}

	/**
	 * Get the format style
	 * 
	 * @return
	 */
	public int getInstanceStyle()
	{
		return m_style;
	}

	/**
	 * Set the format style
	 * 
	 * @param style
	 */
	public void setInstanceStyle(int style)
	{
		m_style = style;
	}

	/** Returns a copy of this ClfyDecimalFormat. */
	public Object clone()
	{
		try
		{
			ClfyDecimalFormat other = (ClfyDecimalFormat) super.clone();
			return other;
		}
		catch (Exception e)
		{
			throw new InternalError();
		}
	}

	/**
	 * Override equals
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (this == obj)
		{
			return true;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false; // super does class check
		}
		ClfyDecimalFormat other = (ClfyDecimalFormat) obj;
		return ((this.getSession() == other.getSession()) && (this.getInstanceStyle() == other
				.getInstanceStyle()));
	}

	/**
	 * Override hashCode.
	 */
	public int hashCode()
	{
		return super.hashCode() * 37 + getMaximumFractionDigits();
	}

	/** The formatting style */
	private int m_style = 0;

	/** Default Locale */
	private Locale m_locale = Locale.getDefault();

}
