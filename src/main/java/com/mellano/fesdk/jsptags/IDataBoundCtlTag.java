package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the HTML control tags bound to a business object field.
 */
public interface IDataBoundCtlTag extends BodyTag
{
}
