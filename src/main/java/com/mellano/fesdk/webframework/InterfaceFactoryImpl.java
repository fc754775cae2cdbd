package com.mellano.fesdk.webframework;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory that maps interface names to the classes implementing them;
 * subclasses fill the map.
 */
public abstract class InterfaceFactoryImpl extends BeanFactoryImpl
{
	/** Interface name to implementing class name. */
	protected Map m_interfaceMap = new HashMap();

	public Object getObject(RequestDataContext reqDataCtx, String name)
	{
		String impl = (String) m_interfaceMap.get(name);
		return super.getObject(reqDataCtx, impl == null ? name : impl);
	}
}
