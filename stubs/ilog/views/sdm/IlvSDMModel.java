/* Stand-in for the JViews renderer (ilog.views.sdm): the data of a diagram, nodes and the links between
 * them, each with an id and named properties; a node may hold child objects. */
package ilog.views.sdm;

import java.util.Enumeration;

public interface IlvSDMModel
{
	Object createNode(String type);

	Object createLink(String type);

	void setID(Object obj, String id);

	String getID(Object obj);

	/** Adds obj to the children of parent (to the top level when null), before the object before (last when null). */
	void addObject(Object obj, Object parent, Object before);

	Object getObject(String id);

	/** The top-level objects. */
	Enumeration getObjects();

	/** The children of obj, null when it has none. */
	Enumeration getChildren(Object obj);

	boolean isLink(Object obj);

	void setFrom(Object link, Object node);

	Object getFrom(Object link);

	void setTo(Object link, Object node);

	Object getTo(Object link);

	void setObjectProperty(Object obj, String name, String value);

	String getObjectProperty(Object obj, String name);
}
