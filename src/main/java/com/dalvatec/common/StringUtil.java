package com.dalvatec.common;

/**
 * String helpers.
 */
public class StringUtil
{
	/** @return str with every occurrence of pattern replaced by replace */
	public String strSubstitute(String str, String pattern, String replace)
	{
		StringBuffer result = new StringBuffer();
		int start = 0;
		int found;
		while ((found = str.indexOf(pattern, start)) >= 0)
		{
			result.append(str.substring(start, found)).append(replace);
			start = found + pattern.length();
		}
		return result.append(str.substring(start)).toString();
	}
}
