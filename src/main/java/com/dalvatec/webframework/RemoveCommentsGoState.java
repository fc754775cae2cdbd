package com.dalvatec.webframework;

/**
 * <code><b>RemoveCommentsGoState</b></code> store the state after jsp has been 
 * cleansed of Comments.
 */
public class RemoveCommentsGoState extends PreProcessBaseGoState {

	/**
	 * Default constructor.
	 */
	public RemoveCommentsGoState() {
		super();
	}
	
}
