/* Stand-in for the vendor platform's configuration node (mellano.core.config.CNodeAccessor): the
 * Clarify Application hands out the "uif" node for the UIF server; nothing in this tree reads from it. */
package mellano.core.config;

public class CNodeAccessor
{
}
