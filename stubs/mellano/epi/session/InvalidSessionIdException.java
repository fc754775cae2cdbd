/* Stand-in for the vendor platform's EPI sessions (mellano.epi.session): a call made with an unknown session id. */
package mellano.epi.session;

public class InvalidSessionIdException extends RuntimeException
{
	public InvalidSessionIdException(String message)
	{
		super(message);
	}
}
