package com.dalvatec.lpoms;

import com.dalvatec.cbo.DdDataDict;

/**
 * The logical persistent object layer: the data dictionary shared by the application.
 */
public class LPoms
{
	private static DdDataDict s_dict;

	public static synchronized DdDataDict getDict()
	{
		if (s_dict == null)
		{
			s_dict = new DdDataDict();
		}
		return s_dict;
	}
}
