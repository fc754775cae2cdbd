package com.dalvatec.util;

import com.mellano.fesdk.webframework.jsppreproc.PreProcXmlDocument;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Removes the design-time <code>clfyid</code> attributes from the tags of a JSP.
 */
public class JspRemoveClfyId
{
	private static final Pattern CLFYID = Pattern.compile("(?i)\\s+clfyid\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+)");

	private String m_inputText = null;
	private String m_outputText = null;

	public void setInputText(String text)
	{
		m_inputText = text;
	}

	public String getOutputText()
	{
		return m_outputText;
	}

	/**
	 * Removes the attributes.
	 *
	 * @return 0 on success, 1 if a tag or JSP element of the text is not terminated
	 */
	public int execute()
	{
		Vector segments = PreProcXmlDocument.split(m_inputText);
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < segments.size(); i++)
		{
			String[] segment = (String[])segments.elementAt(i);
			boolean tag = segment[0].equals(PreProcXmlDocument.TAG);
			if ((tag || segment[0].equals(PreProcXmlDocument.JSP)) && !segment[1].endsWith(">"))
				return 1;
			output.append(tag ? CLFYID.matcher(segment[1]).replaceAll("") : segment[1]);
		}
		m_outputText = output.toString();
		return 0;
	}
}
