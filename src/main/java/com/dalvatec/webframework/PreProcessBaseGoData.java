/*
 * Extends BaseGoData, adding nothing but a constructor that delegates to the parent's.
 */
package com.dalvatec.webframework;

public class PreProcessBaseGoData extends BaseGoData {

	public PreProcessBaseGoData() 
	{
		super();
	}
}
