package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that holds information without writing its body.
 */
public interface IClfyHashTag extends BodyTag
{
}
