/*
 * Extends BaseGoState with no new members; construction defers wholly to the parent.
 */
package com.dalvatec.webframework;

public class PreProcessBaseGoState extends BaseGoState {

	public PreProcessBaseGoState() 
	{
		super();
	}
}
