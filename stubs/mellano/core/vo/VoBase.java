/* Stand-in for the vendor platform's value-object base class (mellano.core.vo.VoBase). */
package mellano.core.vo;

public class VoBase
{
}
