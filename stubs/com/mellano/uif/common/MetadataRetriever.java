/* Stand-in for the UIF server API (com.mellano.uif.common): the metadata of a value object class,
   one field per bean property. */
package com.mellano.uif.common;

import java.beans.PropertyDescriptor;
import java.util.Vector;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

public class MetadataRetriever
{
	/** Metadata of the value object class named metadataName, null when there is no such class. */
	public static VoMetaData getMetadata(String backendId, String metadataName)
	{
		Class cls;
		try
		{
			cls = Class.forName(metadataName);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
		PropertyDescriptor[] props = Util.properties(cls);
		Vector defs = new Vector();
		String none = null;
		Integer noLength = null;
		String[] noKeys = null;
		for (int i = 0; i < props.length; i++)
		{
			Class type = props[i].getPropertyType();
			if (props[i].getReadMethod() != null && props[i].getWriteMethod() != null)
			{
				String typeName = type.isArray() ? type.getComponentType().getName() + "[]" : type.getName();
				defs.add(new VoFieldDef(props[i].getName(), typeName, null, noLength, none, false, none, none, none));
			}
		}
		return new VoMetaData(metadataName, (VoFieldDef[]) defs.toArray(new VoFieldDef[defs.size()]), noKeys, none, -1,
				none, backendId, none);
	}
}
