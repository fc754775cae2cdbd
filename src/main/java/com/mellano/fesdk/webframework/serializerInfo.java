package com.mellano.fesdk.webframework;

/**
 * Serializer spec entry of a CDO (or of an object serialized as one).
 */
public class serializerInfo extends CdoSerInfo
{
	public serializerInfo(String name,Object instance,String[] fieldList,boolean pathInfo)
	{
		super(name,instance,fieldList,pathInfo);
	}
}
