/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): a choice list element
 * as a value object holds it, with the list it comes from. */
package com.dalvatec.xvobase;

public class ClfyChoiceData implements java.io.Serializable
{
	private String m_id;
	private String m_title;
	private String m_refId;
	private int m_rank;
	private int m_state;
	private String m_description;
	private String m_listName;
	private String m_listRefId;

	public ClfyChoiceData(String id, String title, String refId, int rank, int state, String description)
	{
		m_id = id;
		m_title = title;
		m_refId = refId;
		m_rank = rank;
		m_state = state;
		m_description = description;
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

	/** The value a field holding this choice shows: its title. */
	public String getChoiceName()
	{
		return m_title;
	}

	public String getRefId()
	{
		return m_refId;
	}

	public int getRank()
	{
		return m_rank;
	}

	/** 0 active, 1 inactive, 2 default */
	public int getState()
	{
		return m_state;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setListName(String listName)
	{
		m_listName = listName;
	}

	public String getListRefId()
	{
		return m_listRefId;
	}

	public void setListRefId(String listRefId)
	{
		m_listRefId = listRefId;
	}
}
