package com.mellano.fesdk.jsptags;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * SDK interface of the tag that writes its body depending on licences.
 */
public interface ICheckLicenseTag extends BodyTag
{
}
