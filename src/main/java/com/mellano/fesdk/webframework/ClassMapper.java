package com.mellano.fesdk.webframework;

/**
 * Hands out the objects of a coupling layer (worker beans, page helpers,
 * locale managers, ...) by class or interface name.
 */
public interface ClassMapper
{
	Object getInstance(RequestDataContext reqDataCtx, String name);
}
