/*
 * Holds the attribute values shared by tags that write an HTML control; the JSP container fills
 * them through the setters, and subclasses read the protected fields directly. The event handlers
 * are stored by position in an array parallel to EVENTS, and prepareEventHandlers turns the ones
 * that are set into attribute text.
 */
package com.dalvatec.jsptags;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base of the tags that write an HTML control: the common HTML attributes
 * and the event handler attributes, written by prepareEventHandlers().
 */
public abstract class BaseHTMLTag extends BodyTagSupport
{
	/** Event handler attributes, in the order they are written. */
	private static final String[] EVENTS = {"onblur", "onchange", "onclick", "ondblclick",
		"onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmouseout",
		"onmouseover", "onmouseup", "onselect"};

	protected String accesskey = null;
	protected String dir = null;
	protected String disabled = null;
	protected String lang = null;
	protected String maxlength = null;
	protected String otherattrs = null;
	protected String readonly = null;
	protected String size = null;
	protected String style = null;
	protected String styleClass = null;
	protected String tabindex = null;
	protected String title = null;
	/**
	 * Slot i holds the handler for EVENTS[i]; null means the attribute was not given. A new event
	 * needs both an entry in EVENTS and a setter that uses its index.
	 */
	private String[] m_events = new String[EVENTS.length];

	public void setaccesskey(String value) { accesskey = value; }
	public void setdir(String value) { dir = value; }
	public void setdisabled(String value) { disabled = value; }
	public void setlang(String value) { lang = value; }
	public void setmaxlength(String value) { maxlength = value; }
	public String getmaxlength() { return maxlength; }
	public void setotherattrs(String value) { otherattrs = value; }
	public void setReadonly(String value) { readonly = value; }
	public String getReadonly() { return readonly; }
	public void setsize(String value) { size = value; }
	public void setstyle(String value) { style = value; }
	public String getstyle() { return style; }
	/** Sets the style class (the HTML class attribute). */
	public void setClass(String value) { styleClass = value; }
	/**
	 * Writes the same field as setClass, so whichever of the two is set last wins.
	 */
	public void setStyleClass(String value) { styleClass = value; }
	public String getStyleClass() { return styleClass; }
	public void settabindex(String value) { tabindex = value; }
	public void settitle(String value) { title = value; }

	/**
	 * Each index below must equal the position of the attribute's name in EVENTS, or the handler
	 * is written under the wrong name.
	 */
	public void setonblur(String value) { m_events[0] = value; }
	public void setonchange(String value) { m_events[1] = value; }
	public void setonclick(String value) { m_events[2] = value; }
	public void setondblclick(String value) { m_events[3] = value; }
	public void setonfocus(String value) { m_events[4] = value; }
	public void setonkeydown(String value) { m_events[5] = value; }
	public void setonkeypress(String value) { m_events[6] = value; }
	public void setonkeyup(String value) { m_events[7] = value; }
	public void setonmousedown(String value) { m_events[8] = value; }
	public void setonmouseout(String value) { m_events[9] = value; }
	public void setonmouseover(String value) { m_events[10] = value; }
	public void setonmouseup(String value) { m_events[11] = value; }
	public void setonselect(String value) { m_events[12] = value; }

	/**
	 * Returns the event handler attributes that are set, each as
	 * <code> name="handler"</code>.
	 */
	public String prepareEventHandlers()
	{
		StringBuffer handlers = new StringBuffer();
		// Output follows the order of EVENTS, not the order the setters ran. For example,
		// onclick="go()" set before onblur="x()" gives ` onblur="x()" onclick="go()"`.
		for (int i = 0; i < EVENTS.length; i++)
		{
			// Only null is skipped; an empty handler is still written, as onclick="".
			if (m_events[i] != null)
				handlers.append(' ').append(EVENTS[i]).append("=\"").append(m_events[i]).append('"');
		}
		// Empty when no handler is set, so a caller can append the result without a check.
		return handlers.toString();
	}
}
