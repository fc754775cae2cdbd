package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.Tag;

/**
 * SDK interface of the tabs tag: the tabs nested in it add themselves.
 */
public interface IClfyTabsTag extends Tag
{
	void addTab(TabObject tab);
}
