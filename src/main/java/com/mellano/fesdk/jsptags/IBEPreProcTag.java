package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that pre-processes a binding element (BE) XML island.
 */
public interface IBEPreProcTag extends BodyTag
{
}
