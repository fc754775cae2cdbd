/* Stand-in for the UIF server API (com.mellano.uif.common): a backend has no service of that name or type. */
package com.mellano.uif.common;

public class ServiceNotFoundException extends UifRuntimeException
{
	public ServiceNotFoundException(String backendId, String serviceName)
	{
		super("Service '" + serviceName + "' not found in backend '" + backendId + "'");
	}
}
