/* Stand-in for the UIF server API (com.mellano.uif.server): the server's session of one client: its
   id, the logon ticket it came with and the attributes backends keep in it. */
package com.mellano.uif.server;

import java.util.Enumeration;
import java.util.Hashtable;

public class UifClientSession
{
	private String m_ClientId;
	private Object m_Ticket;
	private Hashtable m_Attributes = new Hashtable();

	public UifClientSession(String clientId, Object ticket)
	{
		m_ClientId = clientId;
		m_Ticket = ticket;
	}

	public String getClientId()
	{
		return m_ClientId;
	}

	public Object getTicket()
	{
		return m_Ticket;
	}

	public Object getAttribute(String name)
	{
		return m_Attributes.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, Object value)
	{
		if (value == null)
		{
			m_Attributes.remove(name);
		}
		else
		{
			m_Attributes.put(name, value);
		}
	}

	public void removeAttribute(String name)
	{
		m_Attributes.remove(name);
	}

	public Enumeration getAttributeNames()
	{
		return m_Attributes.keys();
	}
}
