/*
 * Client-script Go whose exec only delegates to TransferGo's processing.
 */
package com.dalvatec.webframework;

public class ClientScriptGo extends TransferGo {



	@Override
	protected void exec(GoFactory goFactory) throws Exception
	{
		super.exec(goFactory);


	}

}
