/* Stand-in for the vendor platform's conversion hook (mellano.core.util.CoreConvertTypeHandler):
 * converts values between types that ConvertType does not know. */
package mellano.core.util;

import mellano.core.CoreSession;

public interface CoreConvertTypeHandler
{
	boolean canConvert(Class src, Class target);

	Object convert(CoreSession session, Object value, Class target);
}
