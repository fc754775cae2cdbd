package com.dalvatec.jsptags;

import com.dalvatec.webframework.JspUtil;
import com.dalvatec.webframework.PreProcDispatcher;
import com.dalvatec.webframework.XPPMap;

import java.io.StringReader;

import javax.servlet.jsp.JspException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Clarify pre-processing tag: converts the XML island of its body into script
 * objects through the XPP map (WEB-INF/XPP/XPPMap.xml). Without a map, or when
 * the map has nothing for the island, the island is written unchanged.
 */
public abstract class PreProcParserTag extends com.mellano.fesdk.jsptags.PreProcParserTag
{
	private static XPPMap s_xppMap = null;
	private static boolean s_xppMapRead = false;

	protected JspUtil m_jspUtil = null;

	public int doStartTag() throws JspException
	{
		m_jspUtil = (JspUtil)pageContext.getRequest().getAttribute("JspUtil");
		return super.doStartTag();
	}

	protected String preProcess(String input) throws Exception
	{
		XPPMap xppMap = getXPPMap();
		if (input.length() == 0 || xppMap == null)
			return input;
		PreProcDispatcher dispatcher = new PreProcDispatcher(xppMap);
		if (dispatcher.findXPPTopNodes(parse(input).getDocumentElement()))
			return dispatcher.getOutputArray();
		return input;
	}

	/** Parses an island, without resolving external entities. */
	protected static Document parse(String input) throws Exception
	{
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.parse(new InputSource(new StringReader(input)));
		return parser.getDocument();
	}

	/** Reads the XPP map once. */
	private static synchronized XPPMap getXPPMap()
	{
		if (!s_xppMapRead)
		{
			XPPMap map = new XPPMap(WEBINFROOTDIR);
			if (map.readXPPMap())
				s_xppMap = map;
			s_xppMapRead = true;
		}
		return s_xppMap;
	}
}
