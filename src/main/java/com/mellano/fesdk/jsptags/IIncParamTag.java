package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.Tag;

/**
 * SDK interface of the tag that passes a parameter to an included page.
 */
public interface IIncParamTag extends Tag
{
}
