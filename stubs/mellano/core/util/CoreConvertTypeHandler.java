/* Stand-in for the vendor platform's conversion hook (mellano.core.util.CoreConvertTypeHandler): a
 * converter of values between types that ConvertType does not know; the stand-in ConvertType consults
 * none, so it calls nothing here. */
package mellano.core.util;

public interface CoreConvertTypeHandler
{
}
