package com.dalvatec.common;

import com.dalvatec.cbo.Session;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * The user's mail account: the mail server (store protocol and host from the
 * Clarify configuration items "Mail Protocol", default imap, and "Mail Server")
 * with the user's name and password, by default the Clarify login name.
 */
public class EmailSession
{
	private final String m_protocol;
	private final String m_host;
	private String m_userName;
	private String m_password;

	public EmailSession(Session session)
	{
		Object protocol = session.getItem("Config_itm.Mail Protocol.str_value");
		Object host = session.getItem("Config_itm.Mail Server.str_value");
		Object user = session.getItem("user.login_name");
		m_protocol = protocol == null ? "imap" : protocol.toString();
		m_host = host == null ? null : host.toString();
		m_userName = user == null ? null : user.toString();
	}

	public void setUserName(String userName)
	{
		m_userName = userName;
	}

	public void setPassword(String password)
	{
		m_password = password;
	}

	/**
	 * Logs in to the mail server and out again.
	 *
	 * @throws AuthenticationFailedException if the server refuses the name or password
	 * @throws MessagingException if the server cannot be reached
	 */
	public void testConnect() throws AuthenticationFailedException, MessagingException
	{
		Store store = javax.mail.Session.getInstance(new Properties()).getStore(m_protocol);
		store.connect(m_host, m_userName, m_password);
		store.close();
	}
}
