package com.dalvatec.webframework;

/**
 * The controller servlet of the web application (mapped to /iSupport in
 * WEB-INF/web.xml): pages open through StartPageWB, logon runs in
 * LogonBaseWB and logoff in LogoffWB.
 */
public class ClarifyControllerServlet extends ControllerServlet
{
	public String getDefaultWB()
	{
		return "com.dalvatec.webframework.StartPageWB";
	}

	public String getDefaultLogoffWB()
	{
		return "com.dalvatec.webframework.LogoffWB";
	}

	public String getDefaultLogonWB()
	{
		return "com.dalvatec.webframework.LogonBaseWB";
	}

	public String getDefaultWBPath()
	{
		return "com.dalvatec.webframework";
	}
}
