package com.mellano.fesdk.webframework.jsppreproc;

import java.util.Vector;

/**
 * Removes the JSP comments and the HTML comments from a JSP. HTML comments
 * inside script and style elements and conditional comments
 * (<code>&lt;!--[if</code>) stay.
 */
public class RemoveComments
{
	public static PreProcFile removeAllComments(PreProcFile jsp)
	{
		Vector segments = PreProcXmlDocument.split(jsp.toString());
		jsp.resetBuffer();
		for (int i = 0; i < segments.size(); i++)
		{
			String[] segment = (String[])segments.elementAt(i);
			boolean comment = segment[1].startsWith("<%--")
				|| (segment[0].equals(PreProcXmlDocument.COMMENT) && !segment[1].startsWith("<!--[if"));
			if (!comment)
				jsp.append(segment[1]);
		}
		return jsp;
	}
}
