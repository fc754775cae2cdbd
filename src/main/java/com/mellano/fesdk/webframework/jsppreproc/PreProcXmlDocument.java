package com.mellano.fesdk.webframework.jsppreproc;

import com.dalvatec.common.StringUtil;
import com.dalvatec.webframework.PreProcessingException;

import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts a JSP into the DOM of its XML view and back.
 * <p>
 * In the XML view the page lies under a <code>jsp:root</code> element; JSP
 * elements become <code>jsp:directive.*</code>, <code>jsp:scriptlet</code>,
 * <code>jsp:expression</code> and <code>jsp:declaration</code> elements, doctype
 * and processing instructions <code>jsp:text</code> elements, and JSP code in
 * a tag stays escaped text of its attribute. JSP comments are dropped. The rest
 * of the page must be well-formed XML; HTML named entities are kept as text.
 */
public class PreProcXmlDocument
{
	/** Kinds of the segments returned by split(). */
	public static final String JSP = "jsp", COMMENT = "comment", TAG = "tag", TEXT = "text";

	static final StringUtil STRINGS = new StringUtil();
	private static final String ROOT = "jsp:root";
	static final String VOID = ",br,hr,img,input,meta,link,area,base,col,param,";

	/**
	 * Splits a JSP into segments {kind, text}: JSP elements, HTML comments,
	 * markup tags and text. The content of script and style elements is text
	 * (with its JSP elements apart). An unterminated segment runs to the end.
	 */
	public static Vector split(String jsp)
	{
		Vector segments = new Vector();
		int n = jsp.length();
		int text = 0;
		String raw = null;
		for (int i = 0; i < n;)
		{
			int end = -1;
			String kind = TAG;
			if (jsp.startsWith("<%", i))
			{
				end = close(jsp, i, jsp.startsWith("<%--", i) ? "--%>" : "%>");
				kind = JSP;
			}
			else if (raw != null)
			{
				if (jsp.regionMatches(true, i, "</" + raw, 0, raw.length() + 2))
				{
					end = tagEnd(jsp, i);
					raw = null;
				}
			}
			else if (jsp.startsWith("<!--", i))
			{
				end = close(jsp, i, "-->");
				kind = COMMENT;
			}
			else if (jsp.charAt(i) == '<' && i + 1 < n
				&& (Character.isLetter(jsp.charAt(i + 1)) || "/!?".indexOf(jsp.charAt(i + 1)) >= 0))
			{
				end = tagEnd(jsp, i);
				String name = tagName(jsp.substring(i, end));
				if ((name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style")) && !jsp.startsWith("/>", end - 2))
					raw = name;
			}
			if (end < 0)
			{
				i++;
				continue;
			}
			if (text < i)
				segments.addElement(new String[] {TEXT, jsp.substring(text, i)});
			segments.addElement(new String[] {kind, jsp.substring(i, end)});
			i = text = end;
		}
		if (text < n)
			segments.addElement(new String[] {TEXT, jsp.substring(text)});
		return segments;
	}

	/** Returns the element name of a tag segment ("" for doctype and the like). */
	public static String tagName(String tag)
	{
		int i = tag.startsWith("</") ? 2 : 1;
		int j = i;
		while (j < tag.length() && " \t\r\n/>".indexOf(tag.charAt(j)) < 0)
			j++;
		return tag.substring(i, j);
	}

	private static int close(String s, int from, String token)
	{
		int i = s.indexOf(token, from + 2);
		return i < 0 ? s.length() : i + token.length();
	}

	/** End of the tag starting at from: after its '>' outside quotes and JSP elements. */
	private static int tagEnd(String s, int from)
	{
		char quote = 0;
		for (int i = from + 1; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (s.startsWith("<%", i))
				i = close(s, i, "%>") - 1;
			else if (quote != 0)
				quote = c == quote ? 0 : quote;
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i + 1;
		}
		return s.length();
	}

	/** Returns the XML view of a JSP as text. */
	public static String toXml(String jsp)
	{
		StringBuffer xml = new StringBuffer("<" + ROOT + ">");
		Vector segments = split(jsp);
		for (int i = 0; i < segments.size(); i++)
		{
			String kind = ((String[])segments.elementAt(i))[0];
			String s = ((String[])segments.elementAt(i))[1];
			if (kind.equals(JSP))
			{
				String code = s.substring(2, s.endsWith("%>") ? s.length() - 2 : s.length());
				if (s.startsWith("<%@"))
					xml.append("<jsp:directive.").append(code.substring(1).trim()).append("/>");
				else if (s.startsWith("<%="))
					element(xml, "jsp:expression", code.substring(1));
				else if (s.startsWith("<%!"))
					element(xml, "jsp:declaration", code.substring(1));
				else if (!s.startsWith("<%--"))
					element(xml, "jsp:scriptlet", code);
			}
			else if (kind.equals(TAG) && (s.startsWith("<!") || s.startsWith("<?")))
				element(xml, "jsp:text", s);
			else if (kind.equals(TAG))
				xml.append(entities(escapeJspInTag(s)));
			else if (kind.equals(TEXT))
				xml.append(entities(s));
			else
				xml.append(s);
		}
		return xml.append("</" + ROOT + ">").toString();
	}

	private static void element(StringBuffer xml, String name, String text)
	{
		xml.append('<').append(name).append("><![CDATA[").append(STRINGS.strSubstitute(text, "]]>", "]]]]><![CDATA[>"))
			.append("]]></").append(name).append('>');
	}

	/** Escapes the JSP elements of a tag so that they stay attribute text, quotes included. */
	private static String escapeJspInTag(String tag)
	{
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (int j; (j = tag.indexOf("<%", i)) >= 0; i = close(tag, j, "%>"))
		{
			String code = tag.substring(j, close(tag, j, "%>"));
			String[][] escapes = {{"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"}, {"'", "&apos;"}};
			for (int k = 0; k < escapes.length; k++)
				code = STRINGS.strSubstitute(code, escapes[k][0], escapes[k][1]);
			sb.append(tag.substring(i, j)).append(code);
		}
		return sb.append(tag.substring(i)).toString();
	}

	/** Turns HTML named entities and character references into text that is written back as it was. */
	private static String entities(String s)
	{
		return s.replaceAll("&(?!(amp|lt|gt|quot|apos);)((#[0-9]+|#x[0-9A-Fa-f]+|[A-Za-z][A-Za-z0-9]*);)", "&amp;$2");
	}

	/**
	 * Parses the XML view of a JSP.
	 *
	 * @throws PreProcessingException when the page is not well-formed
	 */
	public static Document getDocument(String jsp)
	{
		return parse(toXml(jsp));
	}

	static Document parse(String xml)
	{
		try
		{
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setErrorHandler(new DefaultHandler());
			parser.parse(new InputSource(new StringReader(xml)));
			return parser.getDocument();
		}
		catch (SAXParseException e)
		{
			throw new PreProcessingException("line " + e.getLineNumber() + ", column "
				+ e.getColumnNumber() + ": " + e.getMessage());
		}
		catch (Exception e)
		{
			throw new PreProcessingException(e.toString());
		}
	}

	/** Writes a document made by getDocument() back as a JSP. */
	public static String getDocSerialized(Document doc)
	{
		StringBuffer jsp = new StringBuffer();
		Element root = doc.getDocumentElement();
		if (root.getNodeName().equals(ROOT))
			writeChildren(root, jsp);
		else
			write(root, jsp);
		return jsp.toString();
	}

	private static void writeChildren(Node node, StringBuffer jsp)
	{
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			write(children.item(i), jsp);
	}

	private static void write(Node node, StringBuffer jsp)
	{
		String name = node.getNodeName();
		String value = node.getNodeValue();
		switch (node.getNodeType())
		{
			case Node.ELEMENT_NODE:
				if (name.startsWith("jsp:directive."))
				{
					jsp.append("<%@ ").append(name.substring(14));
					writeAttributes(node, jsp);
					jsp.append(" %>");
				}
				else if (name.equals("jsp:scriptlet") || name.equals("jsp:expression") || name.equals("jsp:declaration"))
					jsp.append(name.equals("jsp:scriptlet") ? "<%" : name.equals("jsp:expression") ? "<%=" : "<%!")
						.append(text(node)).append("%>");
				else if (name.equals("jsp:text"))
					jsp.append(text(node));
				else
				{
					jsp.append('<').append(name);
					writeAttributes(node, jsp);
					if (!node.hasChildNodes() && (VOID.indexOf("," + name.toLowerCase() + ",") >= 0 || name.indexOf(':') > 0))
						jsp.append("/>");
					else
					{
						jsp.append('>');
						writeChildren(node, jsp);
						jsp.append("</").append(name).append('>');
					}
				}
				break;
			case Node.TEXT_NODE:
				String parent = node.getParentNode().getNodeName();
				boolean raw = value.indexOf("<%") >= 0 || parent.equalsIgnoreCase("script") || parent.equalsIgnoreCase("style");
				jsp.append(raw ? value : escape(value, false));
				break;
			case Node.CDATA_SECTION_NODE:
				jsp.append(value);
				break;
			case Node.COMMENT_NODE:
				jsp.append("<!--").append(value).append("-->");
				break;
			case Node.ENTITY_REFERENCE_NODE:
				jsp.append('&').append(name).append(';');
				break;
			default:
				break;
		}
	}

	private static void writeAttributes(Node node, StringBuffer jsp)
	{
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String value = attributes.item(i).getNodeValue();
			char quote = value.indexOf("<%") >= 0 && value.indexOf('"') >= 0 ? '\'' : '"';
			jsp.append(' ').append(attributes.item(i).getNodeName()).append('=').append(quote)
				.append(value.indexOf("<%") >= 0 ? value : escape(value, true)).append(quote);
		}
	}

	private static String text(Node node)
	{
		StringBuffer sb = new StringBuffer();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			sb.append(children.item(i).getNodeValue());
		return sb.toString();
	}

	/** Escapes markup characters; an ampersand that starts an entity stays. */
	private static String escape(String s, boolean attribute)
	{
		s = STRINGS.strSubstitute(STRINGS.strSubstitute(escapeAmpersands(s), "<", "&lt;"), ">", "&gt;");
		return attribute ? STRINGS.strSubstitute(s, "\"", "&quot;") : s;
	}

	/** Escapes the ampersands that start no entity or character reference. */
	static String escapeAmpersands(String s)
	{
		return s.replaceAll("&(?![A-Za-z][A-Za-z0-9]*;|#[0-9]+;|#x[0-9A-Fa-f]+;)", "&amp;");
	}
}
