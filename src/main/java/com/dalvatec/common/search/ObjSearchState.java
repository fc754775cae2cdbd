package com.dalvatec.common.search;

import java.util.Hashtable;

/**
 * The state of a search: its parameters and the pre-filter conditions added
 * to the query of the searched object.
 */
public class ObjSearchState
{
	/** SQL operators of addPreFilterField, by operator number */
	public static final String[] OPERATORS = { "=", "!=", "<", "<=", ">", ">=", "like", "not like", "is null", "in" };

	protected Hashtable m_params;
	protected StringBuffer m_filter = new StringBuffer();
	protected Hashtable m_relatedFilters = new Hashtable();

	/**
	 * A search over the parameters (name to value).
	 */
	public ObjSearchState(Hashtable params)
	{
		m_params = params;
	}

	/** the value of the search parameter, or null */
	public String getParameter(String name)
	{
		Object value = m_params.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * Adds the condition "field operator value" (value a list for "in", none for
	 * "is null") on the searched object, or on the object reached by the relation
	 * when one is given.
	 */
	public void addPreFilterField(String field, String value, String relation, int operator)
	{
		String op = OPERATORS[operator];
		String condition = field + " " + op + (op.equals("in") ? " (" + value + ")" : op.equals("is null") ? "" : " " + value);
		if (relation == null || relation.length() == 0)
			m_filter.append(m_filter.length() > 0 ? " and " : "").append(condition);
		else
		{
			String related = (String) m_relatedFilters.get(relation);
			m_relatedFilters.put(relation, related == null ? condition : related + " and " + condition);
		}
	}

	/** the pre-filter conditions on the searched object, "" if none */
	public String getFilter()
	{
		return m_filter.toString();
	}

	/** the pre-filter conditions by relation */
	public Hashtable getRelatedFilters()
	{
		return m_relatedFilters;
	}
}
