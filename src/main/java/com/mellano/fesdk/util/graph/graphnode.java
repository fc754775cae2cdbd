package com.mellano.fesdk.util.graph;

import java.util.LinkedHashMap;

/**
 * A node of a LinkedGraph: its id, name and properties, and its place once the graph is laid out.
 */
public class graphnode
{
	final String m_id;
	final String m_name;
	final LinkedHashMap m_props = new LinkedHashMap();
	int m_level; // the row of the node
	int m_column; // its place in the row

	graphnode(String id, String name)
	{
		m_id = id;
		m_name = name;
	}

	/** Sets a property of the node; a null value sets nothing. */
	public void addNodeProp(String name, String value)
	{
		if (value != null)
		{
			m_props.put(name, value);
		}
	}
}
