/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): an error whose message is
 * meant for the user, e.g. a record that breaks a constraint of the database. */
package com.dalvatec.cbo;

public class CboDisplayableError extends CboError
{
	public CboDisplayableError(String source, int number, String message)
	{
		super(source, number, message);
	}
}
