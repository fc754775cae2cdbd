/*
 * Declares no members and inherits all of its state from TransferGoState.
 */
package com.dalvatec.webframework;

public class UserScriptGoState extends TransferGoState{
	
		
}
