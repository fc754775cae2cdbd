/* Stand-in for the vendor platform's repackaged JDOM (mellano.core.jdom): its elements are org.jdom's. */
package mellano.core.jdom;

import org.jdom.Namespace;

public class Element extends org.jdom.Element
{
	public Element(String name, Namespace namespace)
	{
		super(name, namespace);
	}
}
