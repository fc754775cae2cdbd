package com.mellano.fesdk.jsptags;

/**
 * SDK interface of the date/time entry control tag.
 */
public interface IDateTimeTag extends IDataBoundCtlTag
{
}
