/* Stand-in for the vendor platform's repackaged JDOM (mellano.core.jdom.input): org.jdom's DOMBuilder,
 * building trees of mellano.core.jdom.Element. */
package mellano.core.jdom.input;

import mellano.core.jdom.Element;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Namespace;

public class DOMBuilder
{
	private final org.jdom.input.DOMBuilder m_builder = new org.jdom.input.DOMBuilder();

	public DOMBuilder()
	{
		m_builder.setFactory(new DefaultJDOMFactory()
		{
			public org.jdom.Element element(String name, Namespace namespace)
			{
				return new Element(name, namespace);
			}
		});
	}

	public Element build(org.w3c.dom.Element domElement)
	{
		return (Element) m_builder.build(domElement);
	}
}
