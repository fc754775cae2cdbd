/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): an error after which the
 * request may be tried again, e.g. a lock conflict or deadlock in the database. */
package com.dalvatec.cbo;

public class CboRetryError extends CboError
{
	public CboRetryError(String source, int number, String message)
	{
		super(source, number, message);
	}
}
