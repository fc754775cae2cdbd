package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.mellano.fesdk.webframework.SessionDataContext;
import com.dalvatec.cbo.Session;

import java.text.DateFormat;
import java.text.NumberFormat;

import javax.servlet.http.HttpSession;

/**
 * Supplies locale-dependent formats and symbols from a Session. Every getter except getMinusSign
 * and isGroupingUsed reads the session, so one must first be set through the constructor,
 * setSession or setSessionContext.
 */
public class LocaleManagerClfyImpl implements LocaleManagerBase {
	
	private transient Session m_session = null;
	// session last set on any locale manager, the default for ClfyNumberFormat
	private static transient Session s_lastSession = null;
	
	public LocaleManagerClfyImpl(){
		
	}
	
	public LocaleManagerClfyImpl( Session session )
	{
		// Also replaces the class-wide last session, so any instance changes what getSession
		// returns to all callers.
		m_session = s_lastSession = session;
	}
	
	/* (non-Javadoc)
	 * @see com.mellano.fesdk.webframework.LocaleManagerBase#getDecimalFormat()
	 * @precondition The session object must be set before the ClfyNumberFormat is retrieved.
	 */
	public NumberFormat getDecimalFormat() {
		// Fails early with a message rather than passing a null session into ClfyNumberFormat.
		if( m_session == null ) {
			throw new NullPointerException("Session must be set to a non-null object before formating.");
		}
		return ClfyNumberFormat.getNumberInstance( m_session );
	}
	
	/* (non-Javadoc)
	 * @see com.mellano.fesdk.webframework.LocaleManagerBase#getCurrencyFormat()
	 * @precondition The session object must be set before the ClfyNumberFormat is retrieved.
	 */
	public NumberFormat getCurrencyFormat() {
		if( m_session == null ) {
			throw new NullPointerException("Session must be set to a non-null object before formating.");
		}
		return ClfyNumberFormat.getCurrencyInstance( m_session );
	}

	/* (non-Javadoc)
	 * @see com.mellano.fesdk.webframework.LocaleManagerBase#getIntegerFormat()
	 * @precondition The session object must be set before the ClfyNumberFormat is retrieved.
	 */
	public NumberFormat getIntegerFormat() {
		if( m_session == null ) {
			throw new NullPointerException("Session must be set to a non-null object before formating.");
		}
		return ClfyNumberFormat.getIntegerInstance( m_session );
	}
	
	/* (non-Javadoc)
	 * @see com.mellano.fesdk.webframework.LocaleManagerBase#getPercentFormat()
	 * @precondition The session object must be set before the ClfyNumberFormat is retrieved.
	 */
	public NumberFormat getPercentFormat() {
		if( m_session == null ) {
			throw new NullPointerException("Session must be set to a non-null object before formating.");
		}
		return ClfyNumberFormat.getPercentInstance( m_session );
	}

	/* (non-Javadoc)
	 * @see com.mellano.fesdk.webframework.LocaleManagerBase#getShortDateFormat()
	 */
	public DateFormat getShortDateFormat() {
		// There is no null check here, so an unset session throws from getLocale. Both the date
		// and time parts use the SHORT style.
		return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT  ,  m_session.getLocale() );
	}

	public void setSessionContext(SessionDataContext sdc) 
	{
		// A null context leaves both the instance and the shared session unchanged.
		if (sdc != null) 
		{
			HttpSession session = sdc.getHttpSession();
			// If the HTTP session has no "SessionObject" attribute, this stores null in both
			// fields, and later getters throw until a session is set again.
			m_session = s_lastSession = (Session)session.getAttribute("SessionObject");
		}
	}
	
	/**
	 * Returns whichever session any instance set last, not necessarily the caller's.
	 */
	public static Session getSession( )
	{
		return s_lastSession;
	}
	
	public void setSession( Session session )
	{
		m_session = s_lastSession = session;
	}
	/**
	 * Returns the browser character encoding stored in the current session,
	 * or "UTF-8" when no session has been set.
	 */

	public String getCharacterEncoding() 
	{    
		if( m_session == null ) 
		{
			return "UTF-8"; //To do: Change it to get the character encoding from  sdc
		}
		
	    // Returns null when the session holds no charset item; the UTF-8 default applies only when
	    // no session is set.
	    String strCharSet = ( String )m_session.getItem( "locale.browser_charset" ); 
	   			 	      
	    return strCharSet;
	}
	
	/**
	 * Returns a String serving as the currency symbol of the current session.
	 * 
	 * @return A String representing this instance's currency symbol.
	 */
	public String getCurrencySymbol() {
		if( m_session == null )
			throw new NullPointerException( "Session must be set to a non-null object before formating." );

		String strCurrency = ( String )m_session.getItem( "Currency.Symbol" );
		return strCurrency;
	}	
	
	/**
	 * Returns the character used for the current session to represent a decimal separator.
	 * 
	 * @return the character to represent a decimal separator.
	 */
	public char getDecimalSeparator() {
		
		if( m_session == null )
			throw new NullPointerException( "Session must be set to a non-null object before formating." );
		
		String strDecSep = ( String )m_session.getItem( "Locale.DecimalSeparator" );
		// Only the first character is used. An empty value throws StringIndexOutOfBoundsException
		// and a missing one throws NullPointerException.
		return strDecSep.charAt( 0 );
	}

	/**
	 * Returns the character used for the current session to represent a grouping separator.
	 * 
	 * @return the character to represent a grouping separator.
	 */
	public char getGroupingSeparator() {
		
		if( m_session == null )
			throw new NullPointerException( "Session must be set to a non-null object before formating." );
		
		String strGrpSep = ( String )m_session.getItem( "Locale.GroupSeparator" );
		// The same empty and missing rules apply as for the decimal separator.
		return strGrpSep.charAt( 0 );
	}

	/**
	 * Returns the number of digits to group before the decimal for the current 
	 * session.
	 * 
	 * @return the number of digits to group before the decimal.
	 */
	public int getGroupSize() {
		if( m_session == null )
			throw new NullPointerException( "Session must be set to a non-null object before formating." );
		
		// A missing item throws NullPointerException on unboxing.
		Integer nGroupSize = ( Integer )m_session.getItem( "Locale.Groupsize" );
		return nGroupSize.intValue(); 
	}
	
	/**
	 * Returns the number of decimal places to round to.
	 * 
	 * @return The number of decimal places to round to.
	 */
	public int getScaleDigits() {
		 if( m_session == null )
			 throw new NullPointerException( "Session must be set to a non-null object before formating." );
		 
		 Integer nScaleDigits = ( Integer )m_session.getItem( "Locale.ScaleDigits" );
		 return nScaleDigits.intValue();
	}
	
	/**
	 * Returns the prefix for the current session used to represent a number less
	 * than zero: "(" when the negative number order is 0, otherwise "-".
	 * 
	 * @return a String representing a negative prefix for the current session.
	 */
	public String getNegativePrefix() {
		if( m_session == null )
			throw new NullPointerException( "Session must be set to a non-null object before formating." );
		
		Integer nSNegativeOrder = ( Integer )m_session.getItem( "Locale.NegativeNumberOrder" );
		String strNegPrefix = "-";
	
		// Only 0 selects the parenthesis; every other order yields "-".
		if ( nSNegativeOrder.intValue() == 0 )
		{
			strNegPrefix = "(";
	
		}
		
		return strNegPrefix;
	}

	/**
	 * Returns whether this decimal format inserts the grouping character.
	 * 
	 * @return boolean indicating whether the grouping separator is used.
	 */
	public boolean isGroupingUsed() {
		// TODO Add in honoring isGroupingUsed from Session.
		boolean bUsed = false;
		return bUsed;
	}

	/**
	 * Returns the character used to distinguish a negative number.
	 * 
	 * @return Represents the Minus sign (always '-').
	 */
	public char getMinusSign() {
		return '-';
	}
}
