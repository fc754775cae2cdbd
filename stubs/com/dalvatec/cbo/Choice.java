/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): an element of a choice
 * list, a gbst_elm (application list) or hgbst_elm (user-defined list) row. Its state is held
 * as stored: an Integer of an application list element (0 active, 1 inactive, 2 default), the
 * text of a user list element ('Active', 'Inactive', 'Default'). A user list element may open a
 * child list (hierarchical lists). */
package com.dalvatec.cbo;

import com.dalvatec.xvobase.ClfyChoiceData;

public class Choice
{
	public static final int ACTIVE = 0;
	public static final int INACTIVE = 1;
	public static final int DEFAULT = 2;

	private String m_id;
	private String m_title;
	private int m_rank;
	private Object m_state;
	private String m_description;
	private String m_refId;
	private Object m_childList;

	Choice(String id, String title, int rank, Object state, String description, String refId, Object childList)
	{
		m_id = id;
		m_title = title;
		m_rank = rank;
		m_state = state;
		m_description = description == null ? "" : description;
		m_refId = refId == null ? "" : refId;
		m_childList = childList;
	}

	/** objid of the element */
	public String getId()
	{
		return m_id;
	}

	public String getTitle()
	{
		return m_title;
	}

	public int getRank()
	{
		return m_rank;
	}

	/** The state as stored: an Integer or a user list element's text */
	public Object getState()
	{
		return m_state;
	}

	/** 0 active, 1 inactive, 2 default */
	private int code()
	{
		return m_state instanceof Number ? ((Number)m_state).intValue()
			: "Inactive".equals(m_state) ? INACTIVE : "Default".equals(m_state) ? DEFAULT : ACTIVE;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getRefId()
	{
		return m_refId;
	}

	public boolean isActive()
	{
		return code() != INACTIVE;
	}

	public boolean isDefault()
	{
		return code() == DEFAULT;
	}

	/** The active elements of the child list, or null. */
	public ChoiceList getChildChoiceList()
	{
		return getChildChoiceList(0);
	}

	/** @param all 1 to include inactive elements */
	public ChoiceList getChildChoiceList(int all)
	{
		return m_childList == null ? null : ChoiceList.load(true, "objid", m_childList, all == 1);
	}

	public ClfyChoiceData getClfyChoiceData()
	{
		return new ClfyChoiceData(m_id, m_title, m_refId, m_rank, code(), m_description);
	}

	public void release()
	{
	}
}
