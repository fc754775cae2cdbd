/* Stand-in for the JViews renderer (ilog.views.chart.servlet): the HTML image-map areas of a chart's
 * data points, placed where the chart draws them. */
package ilog.views.chart.servlet;

import ilog.views.IlvUtil;
import ilog.views.chart.IlvChart;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

public class IlvImageMapBuilder
{
	private final IlvChart m_chart;

	public IlvImageMapBuilder(IlvChart chart)
	{
		m_chart = chart;
	}

	/** An open area tag for every drawn point of the definition's data sets. */
	public String[] getRendererTags(IlvDefaultIMapDefinition definition)
	{
		Vector tags = new Vector();
		for (int s = 0; s < definition.m_dataSets.length; s++)
		{
			for (int i = 0; i < definition.m_attributes[s].length; i++)
			{
				Shape shape = m_chart.getItemShape(definition.m_dataSets[s], i);
				if (shape == null)
				{
					continue;
				}
				StringBuffer coords = new StringBuffer();
				String kind = "poly";
				if (shape instanceof Polygon)
				{
					Polygon p = (Polygon) shape;
					for (int k = 0; k < p.npoints; k++)
					{
						coords.append(k == 0 ? "" : ",").append(p.xpoints[k]).append(',').append(p.ypoints[k]);
					}
				}
				else
				{
					Rectangle r = shape.getBounds();
					kind = "rect";
					coords.append(r.x).append(',').append(r.y).append(',').append(r.x + r.width).append(',').append(r.y + r.height);
				}
				IlvIMapAttributes a = definition.m_attributes[s][i];
				tags.add("<area shape=\"" + kind + "\" coords=\"" + coords + "\" href=\"" + IlvUtil.toHTMLAttribute(a.getHref())
					+ "\" title=\"" + IlvUtil.toHTMLAttribute(a.getTitle()) + "\">");
			}
		}
		return (String[]) tags.toArray(new String[tags.size()]);
	}
}
