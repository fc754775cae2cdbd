package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IClfyTabsTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tab nested in the tabs tag (ClfyTabsTag): adds itself, with its label, to the tabs.
 */
public class TabTag extends TagSupport
{
	protected String label = null;

	public void setLabel(String label) { this.label = label; }

	public int doStartTag() throws JspException
	{
		TabObject tab = new TabObject();
		tab.label = label;
		((IClfyTabsTag)findAncestorWithClass(this, IClfyTabsTag.class)).addTab(tab);
		return Tag.SKIP_BODY;
	}
}
