package com.mellano.fesdk.jsptags;

/**
 * SDK interface of the elapsed time entry control tag.
 */
public interface IElapsedTimeTag extends IDataBoundCtlTag
{
}
