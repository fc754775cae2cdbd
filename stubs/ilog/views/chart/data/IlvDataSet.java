/* Stand-in for the JViews renderer (ilog.views.chart.data): a named series of points, each with an
 * optional label, and the series' style properties. */
package ilog.views.chart.data;

import java.util.HashMap;
import java.util.Vector;

public class IlvDataSet
{
	private String m_name;
	private final IlvDataPoints m_points = new IlvDataPoints();
	private final Vector m_labels = new Vector();
	private final HashMap m_properties = new HashMap();

	public IlvDataSet(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void addData(double x, double y, String label)
	{
		m_points.add(x, y);
		m_labels.add(label);
	}

	public IlvDataPoints getData()
	{
		return m_points;
	}

	public String getDataLabel(int i)
	{
		return (String) m_labels.get(i);
	}

	/** Labels the i-th point; labels for points the set does not have are dropped. */
	public void setDataLabel(int i, String label)
	{
		if (i < m_labels.size())
		{
			m_labels.set(i, label);
		}
	}

	public void setProperty(String name, String value)
	{
		m_properties.put(name, value);
	}

	public String getProperty(String name)
	{
		return (String) m_properties.get(name);
	}
}
