package com.mellano.fesdk.webframework;

/**
 * Serializer spec entry of a CDO collection (or of an object array serialized as one).
 */
public class colSerializerInfo extends CdoSerInfo
{
	public colSerializerInfo(String name,Object instance,String[] fieldList,boolean pathInfo)
	{
		super(name,instance,fieldList,pathInfo);
	}
}
