/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the Clarify application.
 * initialize() creates the embedded H2 database (once per JVM) and reads the environment
 * configuration, a properties file named by system property clarify.env whose keys are
 * "node/path.key" (e.g. clarifyEnv/UIF.rootpath). */
package com.dalvatec.cbo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import mellano.core.config.CNodeAccessor;

public class Application
{
	/** login tickets issued to logged-in sessions: ticket -> login name */
	private static Hashtable s_tickets = new Hashtable();
	private static int s_ticketCount;

	private boolean m_initialized;
	private Properties m_env = new Properties();
	private Session m_global;

	public void initialize()
	{
		Db.init();
		String env = System.getProperty("clarify.env");
		if (env != null)
		{
			try
			{
				FileInputStream in = new FileInputStream(env);
				m_env.load(in);
				in.close();
			}
			catch (IOException e)
			{
				throw new CboError("Application.initialize", e);
			}
		}
		m_initialized = true;
	}

	public Session createSession()
	{
		if (!m_initialized)
		{
			throw new CboError("Application.createSession", -1, "The application is not initialized");
		}
		return new Session(this);
	}

	/** A session logged in as the user a ticket was issued to. */
	public Session createSessionFromTicket(Object ticket)
	{
		String login = (String)s_tickets.get(String.valueOf(ticket));
		if (login == null)
		{
			throw new CboError("Application.createSessionFromTicket", Session.ERR_LOGIN, "Invalid login ticket");
		}
		Session s = createSession();
		s.login(login, null, 0, "", 0, 0, true, null, "");
		return s;
	}

	synchronized String issueTicket(String login)
	{
		String ticket = "T" + (++s_ticketCount) + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
		s_tickets.put(ticket, login);
		return ticket;
	}

	void dropTicket(String ticket)
	{
		if (ticket != null)
		{
			s_tickets.remove(ticket);
		}
	}

	/** A session of the application itself, not logged in. */
	public synchronized Session getGlobalSession()
	{
		if (m_global == null)
		{
			m_global = createSession();
		}
		return m_global;
	}

	/** The configuration node of this path, or null if the environment has none. */
	public IEnvConfig getEnvConfigNode(String path)
	{
		final String prefix = path.toLowerCase() + ".";
		final Hashtable node = new Hashtable();
		for (Enumeration e = m_env.propertyNames(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			if (key.toLowerCase().startsWith(prefix))
			{
				node.put(key.substring(prefix.length()).toLowerCase(), m_env.getProperty(key));
			}
		}
		return node.isEmpty() ? null : new IEnvConfig()
		{
			public String readString(String key, String def)
			{
				String v = (String)node.get(key.toLowerCase());
				return v == null ? def : v;
			}
		};
	}

	/** A handle on a platform configuration node; nothing in this tree reads from it. */
	public CNodeAccessor getCNodeAccessor(String name)
	{
		return new CNodeAccessor();
	}

	public String getModuleDir()
	{
		return System.getProperty("clarify.moduledir", System.getProperty("user.dir"));
	}

	public void release()
	{
		if (m_global != null)
		{
			m_global.release();
			m_global = null;
		}
		m_initialized = false;
	}
}
