package com.dalvatec.jsptags;

/**
 * Tab of the Clarify tabs tag (ClfyTabsTag).
 */
public class TabObject extends com.mellano.fesdk.jsptags.TabObject
{
}
