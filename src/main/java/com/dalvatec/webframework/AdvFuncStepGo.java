/*
 * Runs exactly as TransferGo; exec only delegates to the superclass.
 */
package com.dalvatec.webframework;

public class AdvFuncStepGo extends TransferGo
{
	protected void exec(GoFactory goFactory) throws Exception
	{
		super.exec(goFactory);
	}
}
