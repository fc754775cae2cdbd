/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): an element of a choice
 * list, a gbst_elm (application list) or hgbst_elm (user-defined list) row. State: 0 active,
 * 1 inactive, 2 default. A user list element may open a child list (hierarchical lists). */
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
	private int m_state;
	private String m_description;
	private String m_refId;
	private Object m_childList;
	/** The state text of a user-defined list element ('Active', 'Default', 'Inactive'), else null. */
	Object m_stateText;

	Choice(String id, String title, int rank, int state, String description, String refId, Object childList)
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

	/** Integer: 0 active, 1 inactive, 2 default; a user-defined list element's state text */
	public Object getState()
	{
		return m_stateText != null ? m_stateText : new Integer(m_state);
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
		return m_state != INACTIVE;
	}

	public boolean isDefault()
	{
		return m_state == DEFAULT;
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
		return new ClfyChoiceData(m_id, m_title, m_refId, m_rank, m_state, m_description);
	}

	public void release()
	{
	}
}
