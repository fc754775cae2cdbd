/*
 * Declares no members and carries the same data as TransferGoData.
 */
package com.dalvatec.webframework;

public class UserScriptGoData  extends TransferGoData{
	
					
}
