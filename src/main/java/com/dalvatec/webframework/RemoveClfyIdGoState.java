package com.dalvatec.webframework;

/**
 * <code><b>RemoveClfyIdGoState</b></code> store the state after jsp has been 
 * cleansed of ClfyId attributes.
 */
public class RemoveClfyIdGoState extends PreProcessBaseGoState {

	/**
	 * Default constructor.
	 */
	public RemoveClfyIdGoState() {
		super();
	}

}
