package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the generic tags with render, ref, scope, name and id attributes.
 */
public interface IGenericTag extends BodyTag
{
}
