/*
 * A step object whose exec only hands off to TransferGo's exec.
 */
package com.dalvatec.webframework;

public class QnAStepGo extends TransferGo {
	
	protected void exec (GoFactory goFactory) throws Exception
	{
		super.exec(goFactory);	
	}
}
