package com.dalvatec.chartcontrol;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The charts of a chart control: data series made from the bound data, one chart for each data source
 * of series, and the settings of each chart. Every setting a chart gets is also kept as the chart's
 * client property PROPERTY_PREFIX + the setter's name, where the image-map code reads it back.
 */
public class ChartComp
{
	public static final String PROPERTY_PREFIX = "CHART_CONTROL_APPLET_";

	private final Vector m_series = new Vector(); // IlvDataSet, in the order created
	private final Vector m_charts = new Vector(); // IlvChart, in the order created
	private final Hashtable m_chartsByDataSource = new Hashtable();

	/** @param container the component that shows the charts; none (null) on the server */
	public ChartComp(Object container)
	{
	}

	public IlvDataSet createSeriesEx(String name)
	{
		IlvDataSet series = new IlvDataSet(name);
		m_series.add(series);
		return series;
	}

	/** Adds a point to a series made by createSeriesEx; label is shown for it (its tool tip). */
	public void addData(Object series, double x, double y, String label)
	{
		((IlvDataSet) series).addData(x, y, label);
	}

	public void setSeriesLegend(Object series, String legend)
	{
		((IlvDataSet) series).setName(legend);
	}

	/** @param series the index of the series in the order created */
	public void setSeriesLegend(int series, String legend)
	{
		setSeriesLegend(m_series.get(series), legend);
	}

	public void setSeriesStyleProperty(Object series, String name, String value)
	{
		((IlvDataSet) series).setProperty(name, value);
	}

	public void setSeriesStyleProperty(int series, String name, String value)
	{
		setSeriesStyleProperty(m_series.get(series), name, value);
	}

	/** Sets the tool tips of the points of a series, in the order of its points. */
	public void setToolTips(int series, String[] toolTips)
	{
		IlvDataSet dataSet = (IlvDataSet) m_series.get(series);
		for (int i = 0; i < toolTips.length; i++)
		{
			dataSet.setDataLabel(i, toolTips[i]);
		}
	}

	/** Makes the chart of a data source that shows the given series. */
	public void createDataSource(String name, ArrayList series)
	{
		IlvChart chart = new IlvChart(name);
		for (int i = 0; i < series.size(); i++)
		{
			chart.getDataSource().addDataSet((IlvDataSet) series.get(i));
		}
		m_charts.add(chart);
		m_chartsByDataSource.put(name, chart);
	}

	/** The i-th chart made, null when there is none. */
	public IlvChart getChart(int i)
	{
		return i < m_charts.size() ? (IlvChart) m_charts.get(i) : null;
	}

	public String getDataSourceName(IlvChart chart)
	{
		return chart.getName();
	}

	public void removeAllDataSources()
	{
		m_series.clear();
		m_charts.clear();
		m_chartsByDataSource.clear();
	}

	/**
	 * Keeps a setting of the chart of a data source as its client property; returns the chart, or null
	 * when the data source has no chart or the value is null (then nothing is set).
	 */
	private IlvChart keep(String dataSource, String setter, Object value)
	{
		IlvChart chart = dataSource == null || value == null ? null : (IlvChart) m_chartsByDataSource.get(dataSource);
		if (chart != null)
		{
			chart.putClientProperty(PROPERTY_PREFIX + setter, value);
		}
		return chart;
	}

	/** type names a pie, a line or else a bar chart. */
	public void setChartType(String dataSource, String type)
	{
		IlvChart chart = keep(dataSource, "setChartType", type);
		if (chart != null)
		{
			String t = type.toLowerCase();
			chart.setType(t.indexOf("pie") >= 0 ? IlvChart.PIE : t.indexOf("line") >= 0 ? IlvChart.LINE : IlvChart.BAR);
		}
	}

	public void setChartMode(String dataSource, String mode)
	{
		keep(dataSource, "setChartMode", mode);
	}

	public void setChartDim(String dataSource, String dim)
	{
		keep(dataSource, "setChartDim", dim);
	}

	public void setStyleSheet(String dataSource, String css)
	{
		keep(dataSource, "setStyleSheet", css);
	}

	public void setTitle(String dataSource, String title)
	{
		IlvChart chart = keep(dataSource, "setTitle", title);
		if (chart != null)
		{
			chart.setTitle(title);
		}
	}

	public void setXTitle(String dataSource, String title)
	{
		IlvChart chart = keep(dataSource, "setXTitle", title);
		if (chart != null)
		{
			chart.getXScale().setTitle(title);
		}
	}

	public void setYTitle(String dataSource, String title)
	{
		IlvChart chart = keep(dataSource, "setYTitle", title);
		if (chart != null)
		{
			chart.setYTitle(title);
		}
	}

	/** Labels the X values 0, 1, 2, ... */
	public void setXLabels(String dataSource, String[] labels)
	{
		IlvChart chart = keep(dataSource, "setXLabels", labels);
		if (chart != null)
		{
			chart.getXScale().setLabels(labels);
		}
	}

	public void setXLabelRotation(String dataSource, String rotation)
	{
		keep(dataSource, "setXLabelRotation", rotation);
	}

	/** show is "TRUE" to put the X label into each point's tool tip. */
	public void setXLabelVisibleInToolTip(String dataSource, String show)
	{
		keep(dataSource, "setXLabelVisibleInToolTip", show);
	}

	/** Names the script function called when a point is selected. */
	public void setCBSeriesSelection(String dataSource, String callback)
	{
		keep(dataSource, "setCBSeriesSelection", callback);
	}

	public void setLegendPosition(String dataSource, String position)
	{
		keep(dataSource, "setLegendPosition", position);
	}

	public void setZoom(String dataSource, boolean zoom)
	{
		keep(dataSource, "setZoom", Boolean.valueOf(zoom));
	}

	/** Sets the ranges of the axes; NaN leaves an end to the data. */
	public void setScaleInfo(String dataSource, double xMin, double xMax, double yMin, double yMax)
	{
		IlvChart chart = keep(dataSource, "setScaleInfo", new double[] { xMin, xMax, yMin, yMax });
		if (chart != null)
		{
			chart.getXScale().setRange(xMin, xMax);
			chart.setYRange(yMin, yMax);
		}
	}
}
