package com.dalvatec.webframework;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application for HTTP tests: an embedded Jetty serving src/main/webapp (below the
 * system property basedir) at the root context with the compiled classes and JSPs, started
 * once per JVM on a free port on first use. A Client is one browser with its own cookies
 * (so its own session):
 * <pre>
 * WebAppServer.Client c = new WebAppServer.Client();
 * String page = c.logon();                  // sa/sa to iAdmin: the start page
 * page = c.logon("csr1", "csr1", "iAdmin"); // another user or application
 * page = c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.LogoffWB"});
 * page = c.get("/isupport/logon.jsp");      // c.status() holds the HTTP status
 * page = c.upload("/iSupport", params, "a.txt", "text"); // multipart post: params and the file part "file"
 * Object cbo = c.sessionAttribute("SessionObject"); // from the server side of c's session
 * WebAppServer.sql("UPDATE ...");           // changes the stand-in's data (tests undo what they change)
 * Object v = WebAppServer.sql("SELECT ...");  // the first value of a query on it
 * </pre>
 */
public class WebAppServer
{
	/** The worker bean the logon page opens after logon. */
	public static final String START_WB = "com.dalvatec.webframework.StartPageWB";

	private static WebAppContext s_context;
	private static String s_url;

	/** Fails, showing the page, unless the page holds the text. */
	public static void assertHas(String page, String text)
	{
		assertTrue("no " + text + " in:\n" + page, page.indexOf(text) != -1);
	}

	/** The base URL (http://localhost:port), starting the server on first use. */
	public static synchronized String url() throws Exception
	{
		// Because the method is synchronized, only one server starts per JVM however many tests
		// call this.
		if (s_url == null)
		{
			// Port 0 lets the system pick a free port; the port in use is read back below.
			Server server = new Server(0);
			// Annotation scanning goes ahead of jetty-web.xml processing, so annotated servlets
			// and initializers are registered.
			Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
			WebAppContext context = new WebAppContext(new File(System.getProperty("basedir"), "src/main/webapp").getPath(), "/");
			// Classes load from the test class path first, so the tests and the web app share
			// loaded classes and their static state.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			// No test stops the server; it stops when the JVM exits.
			server.setStopAtShutdown(true);
			server.start();
			s_context = context;
			s_url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
		}
		return s_url;
	}

	/** Runs SQL on the database of the CBO stand-in the server uses; a query returns its first value. */
	public static Object sql(String update) throws Exception
	{
		// The server starts first so that the web app has set up its data. DB_CLOSE_DELAY=-1 keeps
		// the in-memory H2 database alive between connections.
		url();
		Connection con = DriverManager.getConnection(System.getProperty("clarify.db.url", "jdbc:h2:mem:clarify;DB_CLOSE_DELAY=-1"), "sa", "");
		try
		{
			Statement st = con.createStatement();
			// execute is true only for a query, so an update returns null.
			ResultSet rs = st.execute(update) ? st.getResultSet() : null;
			return rs != null && rs.next() ? rs.getObject(1) : null;
		}
		finally
		{
			con.close();
		}
	}

	/** A browser: keeps the cookies the server sets. */
	public static class Client
	{
		private Hashtable m_cookies = new Hashtable();
		private int m_status;

		public String get(String path) throws Exception
		{
			return send(path, null);
		}

		/** Posts the form of name, value pairs. */
		public String post(String path, String[] params) throws Exception
		{
			StringBuffer body = new StringBuffer();
			// Pairs are name then value; an odd-length array throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < params.length; i += 2)
				body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			return send(path, body.toString());
		}

		/** Posts a multipart/form-data body: the name, value pairs and the text file in the part "file". */
		public String upload(String path, String[] params, String fileName, String text) throws Exception
		{
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < params.length; i += 2)
				body.append("--B\r\nContent-Disposition: form-data; name=\"").append(params[i]).append("\"\r\n\r\n").append(params[i + 1]).append("\r\n");
			body.append("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
				.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(text).append("\r\n--B--\r\n");
			return send(path, body.toString(), "multipart/form-data; boundary=B");
		}

		/** Posts the logon page's form. */
		public String logon(String user, String password, String app) throws Exception
		{
			return post("/iSupport", new String[] {"login_page", "1", "__username", user, "__password", password,
				"__locale", "en_US", "__timezone", "UTC", "Login_To", app, "__IsNotifier", "false", "WorkerBean", START_WB});
		}

		/** Logs on as sa to iAdmin. */
		public String logon() throws Exception
		{
			return logon("sa", "sa", "iAdmin");
		}

		public int status()
		{
			return m_status;
		}

		/** An attribute of this client's session on the server, null without one. */
		public Object sessionAttribute(String name) throws Exception
		{
			String id = (String)m_cookies.get("JSESSIONID");
			SessionHandler handler = s_context.getSessionHandler();
			// The cookie value may carry a node suffix; getId gives the plain session id the
			// handler looks up.
			HttpSession session = id == null ? null : handler.getSession(handler.getSessionIdManager().getId(id));
			return session == null ? null : session.getAttribute(name);
		}

		private String send(String path, String form) throws Exception
		{
			return send(path, form, "application/x-www-form-urlencoded; charset=UTF-8");
		}

		private String send(String path, String form, String type) throws Exception
		{
			HttpURLConnection con = (HttpURLConnection)new URL(url() + path).openConnection();
			// Redirects are not followed, so the status and Set-Cookie of the first response are
			// what the caller sees.
			con.setInstanceFollowRedirects(false);
			StringBuffer cookies = new StringBuffer();
			for (Enumeration e = m_cookies.keys(); e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				// Hashtable gives no fixed order, so the cookies are sent in any order.
				cookies.append(cookies.length() > 0 ? "; " : "").append(name).append('=').append(m_cookies.get(name));
			}
			if (cookies.length() > 0)
				con.setRequestProperty("Cookie", cookies.toString());
			if (form != null)
			{
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", type);
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request, so the body must be written before this call.
			m_status = con.getResponseCode();
			List setCookies = con.getHeaderFields().get("Set-Cookie");
			for (int i = 0; setCookies != null && i < setCookies.size(); i++)
			{
				// Only name=value is kept, not Path or other attributes. A later cookie with the
				// same name replaces the earlier one.
				String cookie = ((String)setCookies.get(i)).split(";")[0];
				int eq = cookie.indexOf('=');
				m_cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
			}
			// getInputStream throws for 4xx and 5xx, so those are read from the error stream. A
			// missing stream gives an empty page.
			InputStream in = m_status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; in != null && (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			return buf.toString("UTF-8");
		}
	}
}
