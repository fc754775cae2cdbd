/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the data dictionary: tables
 * from H2's INFORMATION_SCHEMA, choice lists and locales from their tables. Titles are held in
 * one language, so the locale arguments do not change the lists. */
package com.dalvatec.cbo;

public class DdDataDict
{
	public DdDataDict()
	{
		Db.init();
	}

	/** The table or view, or null. */
	public DdTable getTableByName(String name)
	{
		return Db.table(name);
	}

	/**
	 * An application choice list (gbst_lst) by title.
	 * @param table the table of the field it is for (lists are global here)
	 * @param all 1 to include inactive elements
	 */
	public ChoiceList getClfyChoiceListByName(String table, String name, int all)
	{
		return ChoiceList.load(false, "title", name, all == 1);
	}

	public ChoiceList getClfyChoiceListByName(String table, String name, int all, int lcid)
	{
		return getClfyChoiceListByName(table, name, all);
	}

	public ChoiceList getClfyChoiceListByRefId(String table, String refId, int all, java.util.Locale locale)
	{
		return ChoiceList.load(false, "ref_id", refId, all == 1);
	}

	/** A user-defined choice list (hgbst_lst) by title, active elements only. */
	public ChoiceList getUserChoiceListByName(String name)
	{
		return getUserChoiceListByName(name, 0);
	}

	/** @param all 1 to include inactive elements */
	public ChoiceList getUserChoiceListByName(String name, int all)
	{
		return ChoiceList.load(true, "title", name, all == 1);
	}

	public ChoiceList getUserChoiceListByName(String name, int all, int lcid)
	{
		return getUserChoiceListByName(name, all);
	}

	public ChoiceList getUserChoiceListByRefId(String refId)
	{
		return getUserChoiceListByRefId(refId, 0);
	}

	public ChoiceList getUserChoiceListByRefId(String refId, int all)
	{
		return ChoiceList.load(true, "ref_id", refId, all == 1);
	}

	public ChoiceList getUserChoiceListByRefId(String refId, int all, java.util.Locale locale)
	{
		return getUserChoiceListByRefId(refId, all);
	}

	/**
	 * The locale of the locale table with this name, with or without the underscore (en_US, enUS), or null.
	 * @param language true to fall back to a locale of the same language
	 */
	public Locale findLocale(String name, boolean language)
	{
		Object lcid = Db.value(null, "SELECT LCID FROM LOCALE WHERE REPLACE(NAME, '_', '') = REPLACE(?, '_', '')", new Object[] {name});
		if (lcid == null && language)
		{
			lcid = Db.value(null, "SELECT LCID FROM LOCALE WHERE NAME LIKE ? ORDER BY OBJID", new Object[] {name.split("_")[0] + "%"});
		}
		return lcid == null ? null : new Locale(((Number)lcid).intValue());
	}

	public void release()
	{
	}
}
