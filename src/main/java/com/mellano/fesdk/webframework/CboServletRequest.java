package com.mellano.fesdk.webframework;

import java.util.Vector;

import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as worker beans see it. A layer's subclass sets the character
 * encoding, checks the size of uploads and keeps the parts of a
 * multipart/form-data body as the request attributes "_mp_"name (the value)
 * and "_mpbp_"name (the file part).
 */
public abstract class CboServletRequest extends HttpServletRequestWrapper
{
	protected String m_Charset;
	/** The parsed multipart body, if there is one. */
	protected MimeMultipart m_Multipart;
	/** When set, request attributes stand in for parameters (chained worker beans). */
	protected boolean m_blnChainWB = false;

	/**
	 * @param request the request to wrap
	 * @param bLayer  set by a coupling layer's request class; the SDK wrapper behaves the same either way
	 */
	public CboServletRequest(HttpServletRequest request, boolean bLayer)
	{
		super(request);
	}

	/** Prepares the wrapped request with the session's locale manager. */
	public abstract void init(HttpServletRequest request, LocaleManagerBase locMgr);

	/** Releases what the request holds once the response is written. */
	public abstract void release();

	public boolean getChainWorkerBeanFlag()
	{
		return m_blnChainWB;
	}

	public void setChainWorkerBeanFlag(boolean bChain)
	{
		m_blnChainWB = bChain;
	}

	/**
	 * Reads a javascript array literal such as ['a', "b\"c", 3] (the brackets
	 * may be left out) into its elements; null for null.
	 */
	public static String[] convertJavascriptArray(String str)
	{
		if (str == null)
			return null;
		str = str.trim();
		// Brackets are removed only when both ends have them.
		if (str.startsWith("[") && str.endsWith("]"))
			str = str.substring(1, str.length() - 1);
		Vector items = new Vector();
		StringBuffer item = new StringBuffer();
		char quote = 0;
		boolean quoted = false;
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Inside quotes, commas and blanks are kept; a quote left open runs to the end of the
			// string.
			if (quote != 0)
			{
				// A backslash takes the next character as it is: \" gives " and \n gives n, with
				// no translation.
				if (c == '\\' && i + 1 < str.length())
					item.append(str.charAt(++i));
				else if (c == quote)
					quote = 0;
				else
					item.append(c);
			}
			else if (c == '"' || c == '\'')
			{
				quote = c;
				// Remembers that the item was quoted, so that '' still yields an empty element.
				quoted = true;
			}
			else if (c == ',')
			{
				items.addElement(item.toString());
				item.setLength(0);
				quoted = false;
			}
			else if (!Character.isWhitespace(c))
				item.append(c);
		}
		// The last item is kept only if it has text or was quoted: "[]" gives no elements, "a,"
		// gives ["a"], "''" gives [""]. Blanks outside quotes are dropped, so "a b" gives "ab".
		if (item.length() > 0 || quoted)
			items.addElement(item.toString());
		String[] result = new String[items.size()];
		items.copyInto(result);
		return result;
	}
}
