package com.mellano.fesdk.webframework;

/**
 * Formatting and encoding settings of a user session.
 */
public interface LocaleManagerBase
{
	/** The character encoding of requests and pages. */
	String getCharacterEncoding();

	/** Takes the locale settings of the given session. */
	void setSessionContext(SessionDataContext sdc);
}
