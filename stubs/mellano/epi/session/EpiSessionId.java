/* Stand-in for the vendor platform's EPI sessions (mellano.epi.session.EpiSessionId): the id of the
 * pooled session through which this server calls the process manager. */
package mellano.epi.session;

public class EpiSessionId
{
	private static final String POOLED_SESSION_ID = "EPI" + Long.toHexString(System.currentTimeMillis());

	public static String getPooledSessionId()
	{
		return POOLED_SESSION_ID;
	}
}
