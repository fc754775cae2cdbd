/* Stand-in for the JViews renderer (ilog.views.chart.servlet): the data sets to make image-map areas for,
 * with the attributes of each point's area (attributes[set][point]). */
package ilog.views.chart.servlet;

import ilog.views.chart.data.IlvDataSet;

public class IlvDefaultIMapDefinition
{
	final IlvDataSet[] m_dataSets;
	final IlvIMapAttributes[][] m_attributes;

	public IlvDefaultIMapDefinition(IlvDataSet[] dataSets, IlvIMapAttributes[][] attributes)
	{
		m_dataSets = dataSets;
		m_attributes = attributes;
	}
}
