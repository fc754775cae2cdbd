/* Stand-in for the vendor platform's EPI sessions (mellano.epi.session): a call made without a session. */
package mellano.epi.session;

public class EpiSessionNotActiveException extends RuntimeException
{
	public EpiSessionNotActiveException(String message)
	{
		super(message);
	}
}
