/* Stand-in for the vendor's process manager (mellano.bpm): an operation the process instance's state does not allow. */
package mellano.bpm;

public class BpmOpFailedException extends RuntimeException
{
	public BpmOpFailedException(String message)
	{
		super(message);
	}
}
