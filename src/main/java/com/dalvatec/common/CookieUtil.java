package com.dalvatec.common;

import javax.servlet.http.Cookie;

/**
 * Reads the cookies of a request by name.
 */
public class CookieUtil
{
	private final Cookie[] m_cookies;

	/** @param cookies the request's cookies, null if it has none */
	public CookieUtil(Cookie[] cookies)
	{
		m_cookies = cookies == null ? new Cookie[0] : cookies;
	}

	/** @return the value of the cookie, "" if there is none */
	public String getCookie(String name)
	{
		for (int i = 0; i < m_cookies.length; i++)
		{
			if (m_cookies[i].getName().equals(name))
			{
				return m_cookies[i].getValue();
			}
		}
		return "";
	}
}
