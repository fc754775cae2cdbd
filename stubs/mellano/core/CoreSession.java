/* Stand-in for the vendor platform's session base class (mellano.core.CoreSession): the Clarify
 * session com.dalvatec.cbo.Session extends it, and the platform calls (ConvertType, VoClass,
 * ProcInstDriver, OmsLogin) take it. */
package mellano.core;

public abstract class CoreSession
{
}
