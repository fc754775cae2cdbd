package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * This is an abstract Formatter class used by ClfyDecimalFormat
 * 
 * @see java.text.NumberFormat
 * 
 */
public abstract class ClfyNumberFormat extends NumberFormat
{

	// ************** THESE METHODS ARE USED by INTEGER/NUMBER/CURRENCY/PERCENT FORMATS * ************

	/**
	 * getNumberInstance returns a Number formatting class with the given session
	 * 
	 * @return a DecimalFormat
	 */

	public static ClfyNumberFormat getNumberInstance(Session session)
	{
		return getInstance(session, m_nform, NUMBERSTYLE);
	}

	/** Overloaded */
	public static NumberFormat getInstance(Locale inlocale)
	{
		// The locale argument is not consulted; the formatter is bound to the shared static
		// session instead.
		return getInstance(m_session, m_nform, NUMBERSTYLE);
	}

	/** Standard API, currency format with Current Session */
	public static ClfyNumberFormat getCurrencyInstance(Session session)
	{
		return getInstance(session, m_cform, CURRENCYSTYLE);
	}

	/** Overloaded */
	public static NumberFormat getCurrencyInstance(Locale inlocale)
	{
		return getInstance(m_session, m_cform, CURRENCYSTYLE);
	}

	/** Standard API, number (integer) format with Current Session */
	public static ClfyNumberFormat getIntegerInstance(Session session)
	{
		return getInstance(session, m_iform, INTEGERSTYLE);
	}

	/** Overloaded */
	public static NumberFormat getIntegerInstance(Locale inlocale)
	{
		return getInstance(m_session, m_iform, INTEGERSTYLE);
	}

	/** Standard API, percent format with Current Session */
	public static ClfyNumberFormat getPercentInstance(Session session)
	{
		return getInstance(session, m_pform, PERCENTSTYLE);
	}

	/** Overloaded */
	public static NumberFormat getPercentInstance(Locale inlocale)
	{
		return getInstance(m_session, m_pform, PERCENTSTYLE);
	}

	/*
	 * Convenience method, for set up m_session final format into corresponding formatter
	 */
	private static ClfyNumberFormat getInstance(Session session, ClfyDecimalFormat m_form,
			int choice)
	{
		// Every call replaces the shared session, so formatters without their own session pick up
		// the latest caller's session through getSession.
		m_session = session;
		if (m_form == null)
		{
			m_form = new ClfyDecimalFormat(m_session);
			m_form.setInstanceStyle(choice);
		}
		// Pinning the instance session keeps this formatter on the given session even after a
		// later call changes the shared one.
		m_form.setSession(session);
		return m_form;
	}

	/**
	 * <p>
	 * Sets the session used for formatting. Client should set the same session for all format
	 * calls (except setSession is called again)
	 * </p>
	 * 
	 * @param session
	 */
	public void setSession(Session session)
	{
		// An instance session takes precedence over the shared static session; passing null makes
		// the formatter fall back to the shared one.
		m_instanceSession = session;
	}

	/**
	 * Sets the session to the one provided by the locale manager.
	 */
	public static void setDefaultSession()
	{
		// Only the shared session changes; formatters that hold an instance session keep it.
		m_session = LocaleManagerClfyImpl.getSession();
	}

	/**
	 * Return the Session of this Format
	 * 
	 * @return session
	 */
	public Session getSession()
	{
		return m_instanceSession != null ? m_instanceSession : m_session;
	}

	/**
	 * Formats a double number to produce a string.
	 * 
	 * @param number
	 *            The double number to format
	 * @param result
	 *            where the text is to be appended
	 * @param fieldPosition
	 *            On input: an alignment field, if desired. On output: the offsets of the alignment
	 *            field.
	 * 
	 * @return the formatted number string
	 * @see java.text.FieldPosition
	 */
	public abstract StringBuffer format(double number, StringBuffer result,
			FieldPosition fieldPosition);

	/**
	 * Formats a long number to produce a string.
	 * 
	 * @param number
	 *            The long number to format
	 * @param result
	 *            where the text is to be appended
	 * @param fieldPosition
	 *            On input: an alignment field, if desired. On output: the offsets of the alignment
	 *            field.
	 * 
	 * @return the formatted number string
	 * @see java.text.FieldPosition
	 */
	public abstract StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition);

	/**
	 * Parse a string, given a session, to produce a Number.
	 */
	public abstract Number parse(String text, ParsePosition pos);

	/** Returns a copy of this ClfyNumberFormat. */
	public java.lang.Object clone()
	{
		try
		{
			// The copy is shallow, so it refers to the same session object and still compares
			// equal to this formatter.
			ClfyNumberFormat other = (ClfyNumberFormat) super.clone();
			return other;
		}
		catch (Exception e)
		{
			// NumberFormat is Cloneable, so this is not expected to be reached.
			throw new InternalError();
		}
	}

	/**
	 * Override equals.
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
		// Exact class match, so an instance of a subclass is never equal to an instance of its
		// parent class.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false; // super does class check
		}
		ClfyNumberFormat other = (ClfyNumberFormat) obj;
		// Sessions are compared by identity, so two distinct session objects make the formatters
		// unequal even if their contents match.
		return ((getSession() == other.getSession()));
	}

	/**
	 * Override hashCode.
	 */
	public int hashCode()
	{
		// The session is left out, so equal formatters still hash alike; for example, a super hash
		// of 10 with 2 fraction digits gives 372.
		return super.hashCode() * 37 + getMaximumFractionDigits();
	}

	// Data members
	private static Session m_session = null;

	// session of this formatter, when one has been set
	private Session m_instanceSession = null;

	// formatter objects used by the entry points
	private static ClfyDecimalFormat m_nform = null;
	private static ClfyDecimalFormat m_cform = null;
	private static ClfyDecimalFormat m_iform = null;
	private static ClfyDecimalFormat m_pform = null;

	/** Flags denoting the formatting style. */
	private final static int NUMBERSTYLE = 0;
	private final static int CURRENCYSTYLE = 1;
	private final static int PERCENTSTYLE = 2;
	private final static int INTEGERSTYLE = 4;
}
