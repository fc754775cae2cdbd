package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that pre-processes a data/control-flow XML island.
 */
public interface IDCFPreProcTag extends BodyTag
{
}
