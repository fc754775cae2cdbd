/* Stand-in for the vendor's process manager (mellano.bpm.ejb): a root process instance that cannot be found. */
package mellano.bpm.ejb;

public class RootProcInstManagementException extends RuntimeException
{
	public RootProcInstManagementException(String message)
	{
		super(message);
	}
}
