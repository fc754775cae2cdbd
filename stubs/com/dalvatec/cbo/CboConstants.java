/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): constants of the layer: the
 * bounds of Clarify dates and the CBO type of each value-object database type. */
package com.dalvatec.cbo;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CboConstants
{
	private static long millis(int year, int month, int day)
	{
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	private static final long MIN_DATE = millis(1753, 0, 1);
	private static final long MAX_DATE = millis(4712, 11, 31);

	public static long cboMinDateInMillis()
	{
		return MIN_DATE;
	}

	public static long cboMaxDateInMillis()
	{
		return MAX_DATE;
	}

	/**
	 * Database type of a value-object field (1 char, 2 varchar, 3 tinyint, 4 smallint, 5 integer,
	 * 6 pk long, 7 fk long, 8 objid, 9 date, 10 long, 11 decimal, 12 currency, 13 float, 14 double)
	 * to the CBO type (2 integer, 3 float, 4 double, 5 string, 6 date, 7 currency, 8 decimal).
	 */
	public static int cboDbDataTypeToDataType(int dbType)
	{
		switch (dbType)
		{
			case 3: case 4: case 5: case 6: case 7: case 8: case 10: return 2;
			case 9: return 6;
			case 11: return 8;
			case 12: return 7;
			case 13: return 3;
			case 14: return 4;
			default: return 5;
		}
	}
}
