package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the menu tag (menu bar and popup menus).
 */
public interface IClfyMenuTag extends BodyTag
{
}
