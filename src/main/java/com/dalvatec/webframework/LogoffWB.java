package com.dalvatec.webframework;

/**
 * Ends the session (see LogoffBaseWB) and shows the logon page.
 */
public class LogoffWB extends LogoffBaseWB
{
	public String getNextPage()
	{
		return "/isupport/logon.jsp";
	}
}
