package com.dalvatec.webframework;

/**
 * SBindFrameGoState provides state for SBindFrameGo.
 */
public class SBindFrameGoState extends BindFrameGoState
{
	
}
