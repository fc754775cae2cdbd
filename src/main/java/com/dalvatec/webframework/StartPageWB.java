package com.dalvatec.webframework;

/**
 * Opens the start page /isupport/start.jsp with the static CDOs of its
 * spec /isupport/start.xml.
 */
public class StartPageWB extends NextJspWB
{
	public StartPageWB()
	{
		setNextPage("/isupport/start.jsp");
	}
}
