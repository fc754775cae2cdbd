/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): sample values of value
 * object fields for generated sample XML. */
package com.dalvatec.xvobase;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class XvoSampleGen
{
	/** The class is a value object with this field. */
	public static boolean canGenerateSampleXmlData(Class cls, String field)
	{
		try
		{
			return Xvo.class.isAssignableFrom(cls)
				&& Arrays.asList(XvoHelper.getXvoDbFields_((Xvo)cls.newInstance())).contains(field);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** A field belongs in sample data, except objid in data to set (the server assigns it). */
	public static boolean isFieldValidForSampleXmlData(Class cls, boolean set, String field, Class type, String element)
	{
		return canGenerateSampleXmlData(cls, field) && !(set && field.equals("objid"));
	}

	/** A sample value of the field's type: the element name for text. */
	public static String generateSampleXmlData(Class cls, boolean set, String field, Class type, String element)
	{
		return type == Date.class ? "2000-01-01T00:00:00" : type == BigDecimal.class ? "1.00"
			: type == int.class || type == Integer.class ? "1" : element;
	}
}
