package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that caches its body through the container's cache tag.
 */
public interface IClfyCacheTag extends BodyTag
{
}
