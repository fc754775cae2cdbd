package com.mellano.fesdk.webframework;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class mapper that creates every object through one default factory, the
 * class named by the "factory" attribute of its ClassMapper element, else
 * by plain instantiation. Subclasses add their own mappings.
 */
public class ClassMapperImpl implements ClassMapper
{
	protected InterfaceFactory m_defaultFactory = new BeanFactoryImpl();

	public void init(ServletContext context, Node mapperNode)
	{
		String factory = ((Element) mapperNode).getAttribute("factory");
		if (factory.length() > 0)
			m_defaultFactory = (InterfaceFactory) BeanFactoryImpl.getFactory(factory);
	}

	public Object getInstance(RequestDataContext reqDataCtx, String name)
	{
		return m_defaultFactory.getObject(reqDataCtx, name);
	}
}
