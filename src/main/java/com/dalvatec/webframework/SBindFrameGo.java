package com.dalvatec.webframework;

/**
 * SBindFrameGo extends BindFrameGo and overrides preProcess method to preprocess
 * Smart Binding element.
 */
public class SBindFrameGo extends BindFrameGo
{
	/**
	 * Preprocesses the binding element.
	 * 
	 * @param be BindingElement.
	 */
	protected void preProcess(BindingElement be)
	{
		be.preProcessServerBinding();
	}
}
