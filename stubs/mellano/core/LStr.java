/* Stand-in for the vendor platform's message factory (mellano.core.LStr): makes the platform's own
 * localizable messages from the bundle mellano.core.Resources, as com.mellano.crm.uif.LStr does for
 * the uif messages. */
package mellano.core;

import mellano.core.strings.CoreLocalizableString;
import mellano.core.strings.LocalizableString;

public class LStr
{
	public static final String RESOURCE_BUNDLE = "mellano.core.Resources";

	public static LocalizableString make(String key, Object[] args)
	{
		return new CoreLocalizableString(RESOURCE_BUNDLE, key, args);
	}
}
