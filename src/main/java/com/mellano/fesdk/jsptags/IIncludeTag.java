package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that includes a page mapped through the user's page class.
 */
public interface IIncludeTag extends BodyTag
{
}
