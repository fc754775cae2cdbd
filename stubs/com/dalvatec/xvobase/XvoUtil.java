/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): names of the value
 * objects: table boh_attr2boh_be <-> BohAttr2BohBe <-> class com.dalvatec.xvo.BohAttr2BohBeVo. */
package com.dalvatec.xvobase;

public class XvoUtil
{
	private static final String PACKAGE = "com.dalvatec.xvo.";

	/** boh_attr2boh_be -> BohAttr2BohBe: a capital after the start, '_' and digits. */
	public static String transformName(String dbName)
	{
		StringBuffer sb = new StringBuffer();
		boolean up = true;
		for (int i = 0; i < dbName.length(); i++)
		{
			char c = dbName.charAt(i);
			if (c != '_')
			{
				sb.append(up ? Character.toUpperCase(c) : c);
			}
			up = c == '_' || Character.isDigit(c);
		}
		return sb.toString();
	}

	/** BohAttr2BohBe (or bohAttr2BohBe) -> boh_attr2boh_be */
	static String toDbName(String name)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (i > 0 && Character.isUpperCase(c) && !Character.isDigit(name.charAt(i - 1)))
			{
				sb.append('_');
			}
			sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	/** Table name (or "$table:name") -> value object class name. */
	public static String transformDbNameToXvoName(String dbName)
	{
		return PACKAGE + transformName(dbName.substring(dbName.indexOf(':') + 1)) + "Vo";
	}

	public static String transformXvoNameToDbName(String className)
	{
		String simple = className.substring(className.lastIndexOf('.') + 1);
		return toDbName(simple.endsWith("Vo") ? simple.substring(0, simple.length() - 2) : simple);
	}

	public static boolean isXvo(String className)
	{
		return className.startsWith(PACKAGE) && className.endsWith("Vo");
	}
}
