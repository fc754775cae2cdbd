/* Stand-in for the JViews renderer (ilog.views.sdm.model): a diagram model held in memory. */
package ilog.views.sdm.model;

import ilog.views.sdm.IlvSDMException;
import ilog.views.sdm.IlvSDMModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class IlvDefaultSDMModel implements IlvSDMModel
{
	private final Vector m_objects = new Vector();
	private final HashMap m_objectsById = new HashMap();
	private boolean m_editable;

	/** A node or a link. */
	private static class SDMObject
	{
		boolean m_link;
		String m_id;
		SDMObject m_from;
		SDMObject m_to;
		Vector m_children;
		HashMap m_properties = new HashMap();
	}

	/** Objects are added to an editable model only. */
	public void setEditable(boolean editable)
	{
		m_editable = editable;
	}

	public Object createNode(String type)
	{
		return create(false, type);
	}

	public Object createLink(String type)
	{
		return create(true, type);
	}

	private Object create(boolean link, String type)
	{
		SDMObject obj = new SDMObject();
		obj.m_link = link;
		obj.m_properties.put("type", type);
		return obj;
	}

	public void setID(Object obj, String id)
	{
		((SDMObject) obj).m_id = id;
		m_objectsById.put(id, obj);
	}

	public String getID(Object obj)
	{
		return ((SDMObject) obj).m_id;
	}

	public void addObject(Object obj, Object parent, Object before)
	{
		if (!m_editable)
		{
			throw new IlvSDMException("The model is not editable");
		}
		Vector list = m_objects;
		if (parent != null)
		{
			SDMObject p = (SDMObject) parent;
			list = p.m_children != null ? p.m_children : (p.m_children = new Vector());
		}
		int at = list.indexOf(before);
		list.insertElementAt(obj, at < 0 ? list.size() : at);
	}

	public Object getObject(String id)
	{
		return m_objectsById.get(id);
	}

	public Enumeration getObjects()
	{
		return m_objects.elements();
	}

	public Enumeration getChildren(Object obj)
	{
		Vector children = ((SDMObject) obj).m_children;
		return children == null ? null : children.elements();
	}

	public boolean isLink(Object obj)
	{
		return ((SDMObject) obj).m_link;
	}

	public void setFrom(Object link, Object node)
	{
		((SDMObject) link).m_from = (SDMObject) node;
	}

	public Object getFrom(Object link)
	{
		return ((SDMObject) link).m_from;
	}

	public void setTo(Object link, Object node)
	{
		((SDMObject) link).m_to = (SDMObject) node;
	}

	public Object getTo(Object link)
	{
		return ((SDMObject) link).m_to;
	}

	public void setObjectProperty(Object obj, String name, String value)
	{
		((SDMObject) obj).m_properties.put(name, value);
	}

	public String getObjectProperty(Object obj, String name)
	{
		return (String) ((SDMObject) obj).m_properties.get(name);
	}
}
