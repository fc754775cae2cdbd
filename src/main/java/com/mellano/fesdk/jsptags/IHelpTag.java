package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.Tag;

/**
 * SDK interface of the tag that writes the help links of a page.
 */
public interface IHelpTag extends Tag
{
}
