/*
 * Runs as a TransferGo step, passing exec straight to it unchanged.
 */
package com.dalvatec.webframework;

public class UserScriptGo extends TransferGo{
	

	@Override
	protected void exec ( GoFactory goFactory ) throws Exception
	{
		super.exec(goFactory);	
		
	}

}
