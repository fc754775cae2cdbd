package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that writes the CDO data island of a CDO spec.
 */
public interface ICdoTag extends BodyTag
{
}
