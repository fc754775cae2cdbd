package com.dalvatec.common.search;

import com.dalvatec.cbo.Generic;
import com.dalvatec.webframework.LoadBeanImpl;

import java.util.Enumeration;

/**
 * Load bean of a search: queries the object named by the search parameter
 * "searchdbobject" (fields "searchdatafields", default all; order
 * "searchsortorder") with the pre-filter conditions of its search state and
 * sets the result BO as the attribute "result". The search parameters are the
 * attributes of the load bean.
 */
public abstract class SearchBaseLB extends LoadBeanImpl
{
	protected ObjSearchState m_objSearchState;

	public SearchBaseLB()
	{
		m_objSearchState = new ObjSearchState(m_elements);
	}

	public void retrieve()
	{
		String dbObject = m_objSearchState.getParameter("searchdbobject");
		if (dbObject == null || dbObject.length() == 0)
			throw new IllegalStateException("No searchdbobject parameter for " + getClass().getName());
		Generic bo = m_ClfyForm.createGenericBO(dbObject);
		String fields = m_objSearchState.getParameter("searchdatafields");
		bo.setDataFields(fields == null || fields.length() == 0 ? "*" : fields);
		if (m_objSearchState.getFilter().length() > 0)
			bo.setFilter(m_objSearchState.getFilter());
		StringBuffer related = new StringBuffer();
		for (Enumeration e = m_objSearchState.getRelatedFilters().keys(); e.hasMoreElements();)
		{
			String relation = (String) e.nextElement();
			related.append(related.length() > 0 ? ";;" : "").append(relation + ";" + m_objSearchState.getRelatedFilters().get(relation));
		}
		bo.setFilterRelated(related.toString());
		String sortOrder = m_objSearchState.getParameter("searchsortorder");
		if (sortOrder != null && sortOrder.length() > 0)
			bo.setSortOrder(sortOrder);
		bo.query();
		setAttribute("result", bo);
	}
}
