/* Stand-in for the JViews renderer (ilog.views.chart.data): the points of a data set in their order. */
package ilog.views.chart.data;

import java.util.Vector;

public class IlvDataPoints
{
	private final Vector m_points = new Vector(); // double[] { x, y }

	void add(double x, double y)
	{
		m_points.add(new double[] { x, y });
	}

	public int size()
	{
		return m_points.size();
	}

	public double getX(int i)
	{
		return ((double[]) m_points.get(i))[0];
	}

	public double getY(int i)
	{
		return ((double[]) m_points.get(i))[1];
	}

	/** The index of the i-th point in its data set. */
	public int getDataIndex(int i)
	{
		return i;
	}
}
