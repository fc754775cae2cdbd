package com.mellano.fesdk.webframework;

/**
 * Creates the objects a class mapper hands out for the names it is
 * configured with.
 */
public interface InterfaceFactory
{
	Object getObject(RequestDataContext reqDataCtx, String name);
}
