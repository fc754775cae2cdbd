package com.dalvatec.webframework;

/**
 * SBindFrameGoData provides data for SBindFrameGo.
 */
public class SBindFrameGoData extends BindFrameGoData
{
	
}
