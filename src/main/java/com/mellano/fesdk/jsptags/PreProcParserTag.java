package com.mellano.fesdk.jsptags;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base of the pre-processing tags: reads its body into m_inputData, turns it
 * into m_outputData in doEndTag and keeps that output under m_outputCacheKey
 * (when set) for as long as the body stays the same. Subclasses write
 * m_outputData to the page.
 */
public abstract class PreProcParserTag extends BodyTagSupport
{
	/** Real path of WEB-INF, set when the web application starts. */
	public static String WEBINFROOTDIR = "";

	/** Cache key to {body, output}. */
	private static Hashtable s_outputCache = new Hashtable();

	protected HttpServletRequest m_request = null;
	protected String m_inputData = "";
	protected String m_outputData = null;
	protected String m_outputCacheKey = null;

	public int doStartTag() throws JspException
	{
		m_request = (HttpServletRequest)pageContext.getRequest();
		m_inputData = "";
		m_outputData = null;
		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspTagException
	{
		m_inputData = getBodyContent().getString().trim();
		getBodyContent().clearBody();
		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException
	{
		String[] cached = m_outputCacheKey == null ? null : (String[])s_outputCache.get(m_outputCacheKey);
		if (cached != null && cached[0].equals(m_inputData))
		{
			m_outputData = cached[1];
			return EVAL_PAGE;
		}
		try
		{
			m_outputData = preProcess(m_inputData);
		}
		catch (Exception e)
		{
			throw new JspTagException("Pre-processing failed: " + e.getMessage());
		}
		if (m_outputCacheKey != null)
			s_outputCache.put(m_outputCacheKey, new String[] {m_inputData, m_outputData});
		return EVAL_PAGE;
	}

	/**
	 * Turns the body of the tag into the text written to the page.
	 */
	protected abstract String preProcess(String input) throws Exception;
}
