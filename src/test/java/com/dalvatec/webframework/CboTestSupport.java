package com.dalvatec.webframework;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Shared setup of the CDO, Go and CBO tests: a session of the seeded user sa on the H2
 * stand-in, servlet objects over attribute tables, and graph runs through a Go factory.
 */
public class CboTestSupport
{
	private static Session s_session;

	public static synchronized Session session()
	{
		// One session, shared by all tests. The lock keeps parallel first calls from logging on
		// twice.
		if (s_session == null)
		{
			Application app = new Application();
			app.initialize();
			s_session = app.createSession();
			s_session.login("sa", "sa");
		}
		return s_session;
	}

	/**
	 * A servlet API object: getAttribute/setAttribute use attrs, getParameter reads the
	 * attribute "param.name", getSession returns session; other methods return null.
	 */
	public static Object fake(Class type, final Hashtable attrs, final Object session)
	{
		return Proxy.newProxyInstance(CboTestSupport.class.getClassLoader(), new Class[] {type}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] a) throws Exception
			{
				String n = m.getName();
				if (m.getDeclaringClass() == Object.class)
				{
					// Object methods run on the handler, not the proxy, which avoids calling back
					// into invoke. Method.invoke accepts a null argument array for no-arg methods.
					return m.invoke(this, a);
				}
				if (n.equals("setAttribute"))
				{
					// Hashtable rejects nulls, so setAttribute with a null value throws
					// NullPointerException. The call then returns null, as a void method should.
					attrs.put(a[0], a[1]);
				}
				// A null returned for a primitive result, such as an int getter, makes the proxy
				// throw NullPointerException.
				return n.equals("getAttribute") ? attrs.get(a[0]) : n.equals("getParameter") ? attrs.get("param." + a[0])
					: n.equals("getSession") ? session : null;
			}
		});
	}

	/** A request whose HTTP session holds the CBO session as SessionObject. */
	public static HttpServletRequest request(Hashtable attrs)
	{
		Hashtable sessionAttrs = new Hashtable();
		sessionAttrs.put("SessionObject", session());
		// The HTTP session proxy's own getSession returns null.
		return (HttpServletRequest)fake(HttpServletRequest.class, attrs, fake(HttpSession.class, sessionAttrs, null));
	}

	/** Creates the Go of the graph node and runs it; returns the message of the stop that ended it, else null. */
	public static String run(GoFactory factory, CdoManager mgr, String graph) throws Exception
	{
		// The graph text is encoded as UTF-8 so the parser reads the bytes as written.
		Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
			new ByteArrayInputStream(graph.getBytes("UTF-8"))).getDocumentElement();
		try
		{
			((GoImpl)factory.createObject(mgr, node)).processRequest(null, factory);
			return null;
		}
		catch (GoDeriveError e)
		{
			return e.getMessage();
		}
	}
}
