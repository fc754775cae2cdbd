/*
 * Conditional-step Go whose exec only delegates to NoTransferGo's processing.
 */
package com.dalvatec.webframework;

public class CondStepGo extends NoTransferGo
{

	@Override
	protected void exec(GoFactory goFactory) throws Exception
	{
		super.exec(goFactory);
	}

}
