/* Stand-in for the JViews renderer (ilog.views.chart): the X axis of a chart: its range, its category
 * labels and its title. */
package ilog.views.chart;

import java.text.DecimalFormat;

public class XScale
{
	private String[] m_labels = new String[0];
	private double m_min = Double.NaN;
	private double m_max = Double.NaN;
	private String m_title;

	/** Labels the values 0, 1, 2, ... */
	public void setLabels(String[] labels)
	{
		m_labels = labels;
	}

	/** Sets the range; NaN leaves an end to the data. */
	public void setRange(double min, double max)
	{
		m_min = min;
		m_max = max;
	}

	double getMin()
	{
		return m_min;
	}

	double getMax()
	{
		return m_max;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	String getTitle()
	{
		return m_title;
	}

	/** The label of the value x: its category label, else the number. */
	public String computeLabel(double x)
	{
		int i = (int) x;
		return i == x && i >= 0 && i < m_labels.length ? m_labels[i] : format(x);
	}

	static String format(double value)
	{
		return new DecimalFormat("#.##").format(value);
	}
}
