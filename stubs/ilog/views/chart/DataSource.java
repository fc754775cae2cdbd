/* Stand-in for the JViews renderer (ilog.views.chart): the data sets a chart shows. */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.util.Vector;

public class DataSource
{
	private final Vector m_dataSets = new Vector();

	public void addDataSet(IlvDataSet dataSet)
	{
		m_dataSets.add(dataSet);
	}

	public IlvDataSet[] getDataSets()
	{
		return (IlvDataSet[]) m_dataSets.toArray(new IlvDataSet[m_dataSets.size()]);
	}

	int indexOf(IlvDataSet dataSet)
	{
		return m_dataSets.indexOf(dataSet);
	}
}
